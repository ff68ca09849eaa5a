/*
 * Downloads the system dictionary entries and saves them in the local DAO database.
 * getAllDictionary runs the POST on the shared thread pool and hands the raw HttpResult to the
 * handler. JSON parsing and the database write therefore happen on the thread that created this
 * object, which needs a Looper for the default Handler. The callback then reports success with the
 * server's message, or failure with the server's or a default message.
 */
package com.dortelin.tripmanager.utils;

import android.os.Handler;
import android.os.Message;

import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.DictionaryBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.request.HttpRequest;
import com.dortelin.tripmanager.manager.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryUtils {
    private DictionaryCallback callback;
    /**
     * The only message type; the value is private to this class's handler.
     */
    private static final int DICT = 10010;

    public interface DictionaryCallback {
        void onResponse(boolean success, String msg);
    }

    public DictionaryUtils(DictionaryCallback callback) {
        this.callback = callback;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DICT:
                    HttpResult httpResult = (HttpResult) msg.obj;
                    // A JSON error answers the callback with a failure.
                    if (httpResult.status) {
                        try {
                            // The response data must be a top-level JSON array; each object fills
                            // the five string fields of a DictionaryBean, with optString giving ""
                            // for any missing field.
                            JSONArray array = new JSONArray(httpResult.data);
                            List<DictionaryBean> list = new ArrayList<DictionaryBean>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                DictionaryBean bean = new DictionaryBean();
                                bean.setId(obj.optString("id"));
                                bean.setDescription(obj.optString("description"));
                                bean.setLabel(obj.optString("label"));
                                bean.setType(obj.optString("type"));
                                bean.setValue(obj.optString("value"));

                                list.add(bean);
                            }
                            // Writes every row in one transaction, replacing rows whose key
                            // already exists, so fetching again updates entries instead of
                            // duplicating them.
                            MyApplication.getDaoSession().getDictionaryBeanDao().insertOrReplaceInTx(list);
                            callback.onResponse(true, httpResult.msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResponse(false, new HttpResult().msg);
                        }
                    } else {
                        // On a failed request the server's status and message pass straight to the
                        // callback.
                        callback.onResponse(httpResult.status, httpResult.msg);
                    }
                    break;
            }
        }
    };

    public void getAllDictionary() {
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = Utils.getString(R.string.sys_dict);
                HttpRequest httpRequest = new HttpRequest();
                // A null map sends the request without form parameters.
                HttpResult httpResult = httpRequest.postDataToServer(url, null);
                Message msg = Message.obtain();
                msg.what = DICT;
                msg.obj = httpResult;
                handler.sendMessage(msg);
            }
        });
    }
}
