// Plain stand-in for Baidu push's PushManager: there is no push service here, so starting it and setting tags only log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "push stand-in: startWork ignored");
    }

    public static void stopWork(Context context) {
        Log.i("PushManager", "push stand-in: stopWork ignored");
    }

    public static void resumeWork(Context context) {
        Log.i("PushManager", "push stand-in: resumeWork ignored");
    }

    public static void setTags(Context context, List<String> tags) {
        Log.i("PushManager", "push stand-in: setTags " + tags + " ignored");
    }
}
