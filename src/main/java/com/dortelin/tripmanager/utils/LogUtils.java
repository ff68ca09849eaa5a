package com.dortelin.tripmanager.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "tripmanager";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
