/*
 * Background service that, while it exists, keeps a connection listener registered with the
 * EMClient singleton and reports some disconnections as short toasts. onCreate registers the
 * listener and onDestroy removes that same instance, so the listener lives exactly as long as the
 * service. Binding is refused, so the service only runs when started.
 */
package com.dortelin.tripmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.dortelin.tripmanager.utils.LogUtils;
import com.dortelin.tripmanager.utils.Utils;

public class ConnectionService extends Service {

    /**
     * Kept in a field so onDestroy can remove the very instance that onCreate added.
     */
    private MyConnectionListener connectionListener;

    public ConnectionService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册一个监听连接状态的listener
        connectionListener = new MyConnectionListener();
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            LogUtils.i("onConnected");
        }

        @Override
        public void onDisconnected(final int error) {
            // Only these two error codes show a toast; any other disconnect reason passes without
            // feedback.
            if (error == EMError.USER_REMOVED) {
                Utils.showToast("环信账号被移除", Toast.LENGTH_SHORT);
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                Utils.showToast("你被踢了", Toast.LENGTH_SHORT);
            }
        }
    }
}
