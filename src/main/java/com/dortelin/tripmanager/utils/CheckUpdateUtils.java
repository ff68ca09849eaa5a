/*
 * Asks the server whether a newer app version exists and reports the answer through a callback.
 * checkForUpdate runs the POST on the shared thread pool. The worker compares the returned version
 * number with the installed one and posts a message to the handler, which calls the callback on
 * the thread that created this object. That thread needs a Looper, because the Handler is built
 * with the default constructor.
 */
package com.dortelin.tripmanager.utils;

import android.os.Handler;
import android.os.Message;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.request.HttpRequest;
import com.dortelin.tripmanager.manager.ThreadManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpdateUtils {
    /**
     * Message codes exist only inside this object's handler, so other classes reusing the same
     * numbers cannot collide.
     */
    private static final int MESSAGE_FOUND_NEW_VERSION = 10010;
    private static final int MESSAGE_FOUND_NO_UPDATE = 10011;
    private CheckUpdateCallback callback;

    public CheckUpdateUtils(CheckUpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Built along with the object, so it binds to the creating thread's Looper; results cross back
     * from the pool thread through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FOUND_NEW_VERSION:
                    callback.onResponse(true, (String) msg.obj);
                    break;
                case MESSAGE_FOUND_NO_UPDATE:
                    callback.onResponse(false, (String) msg.obj);
                    break;
            }
        }
    };

    public void checkForUpdate() {
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = Utils.getString(R.string.version_update);
                HashMap<String, String> map = new HashMap<>();
                // Fixed form fields sent with every check, alongside the version-update URL from
                // string resources.
                map.put("os", "ANDROID");
                map.put("appName", "TOUR");

                HttpRequest httpRequest = new HttpRequest();
                HttpResult httpResult = httpRequest.postDataToServer(url, map);
                // On a failed request no message is sent, so the callback is never invoked; a JSON
                // parse error reports no update.
                if (httpResult.status) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.data);
                        int currVersion = Utils.getAppVersion();
                        // optInt gives 0 when "version" is missing, so such a reply counts as no
                        // update whenever the installed version is positive. Example: installed
                        // 12, server 13 gives found with the "url" value; server 12 gives no
                        // update.
                        int newVersion = jsonObject.optInt("version");
                        if (newVersion > currVersion) {
                            Message msg = handler.obtainMessage();
                            msg.what = MESSAGE_FOUND_NEW_VERSION;
                            msg.obj = jsonObject.optString("url");
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = MESSAGE_FOUND_NO_UPDATE;
                            msg.obj = "已经是最新版本";
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed reply is reported as "no update", carrying the default
                        // message of a fresh HttpResult.
                        handler.obtainMessage(MESSAGE_FOUND_NO_UPDATE, new HttpResult().msg).sendToTarget();
                    }
                }
            }
        });
    }

    public interface CheckUpdateCallback{
        void onResponse(boolean foundNewVersion, String msg);
    }
}
