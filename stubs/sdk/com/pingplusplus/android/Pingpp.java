// Plain stand-in for the Ping++ payment SDK's Pingpp: a billing stand-in that never takes money and always answers pay_result = "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Delivers the unpaid answer to the activity's onActivityResult on the main thread. */
    public static void createPayment(final Activity activity, String charge) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // onActivityResult is protected; this is how the answer reaches the screen
                    // without a payment screen of its own.
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, unpaidResult());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Delivers the unpaid answer to the fragment's onActivityResult on the main thread. */
    public static void createPayment(final Fragment fragment, String charge) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE_PAYMENT, Activity.RESULT_OK, unpaidResult());
                }
            }
        });
    }

    private static Intent unpaidResult() {
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        return data;
    }
}
