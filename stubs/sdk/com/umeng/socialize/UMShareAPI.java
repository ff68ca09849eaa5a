// Plain stand-in for the umeng share SDK's UMShareAPI: WeChat sign-in that always answers with this device's own stable WeChat identity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        // a new one for a new application (each test has its own), so its preferences are that app's
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /**
     * On the main thread, calls onStart and then onComplete with "openid" and "access_token":
     * made up on first use and kept in the preferences file "umeng_standin", so they stay the
     * same for this installation.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> data = new HashMap<>();
                data.put("openid", stableValue("openid", "wx_"));
                data.put("access_token", stableValue("access_token", "token_"));
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    /** Nothing comes back through activity results in this stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String stableValue(String key, String prefix) {
        SharedPreferences sp = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            value = prefix + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, value).apply();
        }
        return value;
    }
}
