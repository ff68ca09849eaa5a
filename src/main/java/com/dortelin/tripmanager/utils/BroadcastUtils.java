/*
 * Sends an app-wide broadcast for the given action with the default category and optional extras,
 * through the application context from Utils.
 */
package com.dortelin.tripmanager.utils;

import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtils {
    public static final String ACTION_SWITCH = "com.jwkj.tripper.action_switch";
//    微信分享目标不安装的按钮点击
    public static final String ACTION_WECHAT_ERR = "com.jwkj.tripper.action_wechat_err";


    public static void sendBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A null bundle is allowed and sends the intent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        Utils.getContext().sendBroadcast(intent);
    }
}
