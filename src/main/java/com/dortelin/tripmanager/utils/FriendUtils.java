/*
 * Fetches the logged-in user's friend list, saves it locally and lets EaseUI show friends' avatars
 * and nicknames. getAllFriends sends the saved token on the shared thread pool. The worker parses
 * the list, writes it to the friend table in one transaction and posts a success or failure
 * message. The handler, on the creating thread, calls the callback and, after success, installs a
 * profile provider that looks each chat username up through getFriendByEmUsername. Because the
 * provider queries the table at lookup time, it always reflects the latest saved list.
 */
package com.dortelin.tripmanager.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.FriendBean;
import com.dortelin.tripmanager.bean.FriendBeanDao;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.request.HttpRequest;
import com.dortelin.tripmanager.manager.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendUtils {
    private FriendCallback callback;
    /**
     * Both message types carry a String in obj: the server's message or a default one.
     */
    private static final int MESSAGE_SUCCESS = 10010;
    private static final int MESSAGE_FAIL = 10011;

    public interface FriendCallback {
        void onResponse(boolean success, String msg);
    }

    public FriendUtils(FriendCallback callback) {
        this.callback = callback;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The callback is answered before the provider is installed, so code running inside
            // the callback still sees any earlier provider.
            super.handleMessage(msg);
            String data = (String) msg.obj;
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    callback.onResponse(true, data);
                    // Reinstalled after every successful fetch, replacing whatever provider the
                    // EaseUI singleton held before.
                    EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                        @Override
                        public EaseUser getUser(String username) {
                            EaseUser easeUser = new EaseUser(username);
                            // Never null: an empty or unknown username yields a placeholder with
                            // the anonymous nickname and no avatar.
                            FriendBean friendBean = FriendUtils.getFriendByEmUsername(username);
                            easeUser.setAvatar(friendBean.getAvatar());
                            easeUser.setNickname(friendBean.getNickname());
                            return easeUser;
                        }
                    });
                    break;
                case MESSAGE_FAIL:
                    callback.onResponse(false, data);
                    break;
            }
        }
    };

    public void getAllFriends() {
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = Utils.getString(R.string.uc_friend_list);
                HashMap<String, String> map = new HashMap<>();
                // The token is read with an empty default, so with no saved token an empty string
                // is sent.
                map.put("token", Utils.getSp().getVal("token", ""));
                HttpRequest httpRequest = new HttpRequest();
                HttpResult httpResult = httpRequest.postDataToServer(url, map);
                if (httpResult.status) {
                    try {
                        JSONObject obj = new JSONObject(httpResult.data);
                        // Expected shape: an object whose "content" array holds entries, each with
                        // a nested "friendB" object supplying face, realname, emUsername and id.
                        JSONArray array = obj.optJSONArray("content");
                        List<FriendBean> list = new ArrayList<FriendBean>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // The outer entry is replaced by its friendB object; fields outside it
                            // are not read.
                            item = item.optJSONObject("friendB");
                            FriendBean bean = new FriendBean();
                            bean.setAvatar(item.optString("face"));
                            bean.setNickname(item.optString("realname"));
                            bean.setEmUsername(item.optString("emUsername"));
                            bean.setUserId(item.optString("id"));
                            list.add(bean);
                        }
                        // One transaction for the whole list; rows whose key already exists are
                        // replaced, not duplicated.
                        MyApplication.getDaoSession().getFriendBeanDao().insertOrReplaceInTx(list);
                        Message message = Message.obtain();
                        message.what = MESSAGE_SUCCESS;
                        message.obj = httpResult.msg;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error goes down the failure path with the default HttpResult
                        // message.
                        handler.obtainMessage(MESSAGE_FAIL, new HttpResult().msg).sendToTarget();
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = MESSAGE_FAIL;
                    message.obj = httpResult.msg;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns the first stored friend whose chat username matches, or a fresh placeholder with the
     * anonymous nickname when the name is empty or unmatched, so callers never get null. With
     * several matches, the first row the query returns wins.
     */
    public static FriendBean getFriendByEmUsername(String emUsername) {
        FriendBean friendBean;
        if (!TextUtils.isEmpty(emUsername)) {
            List<FriendBean> list = MyApplication.getDaoSession().getFriendBeanDao().queryBuilder()
                    .where(FriendBeanDao.Properties.EmUsername.eq(emUsername)).list();
            if (list.size() > 0) {
                friendBean = list.get(0);
            } else {
                friendBean = new FriendBean();
                friendBean.setNickname("匿名用户");
            }
        } else {
            friendBean = new FriendBean();
            friendBean.setNickname("匿名用户");
        }
        return friendBean;
    }
}
