// Plain stand-in for the Ping++ SDK's obfuscated payment base class p, holding just what WapPayment extends and touches.
package com.pingplusplus.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

public abstract class p {
    /** The payment page. */
    protected WebView a;
    /** The paying screen. */
    protected Activity b;
    /** The payment page address. */
    protected String c;
    /** The payment channel. */
    protected String h;
    /** Waits for a file chosen for the payment page. */
    protected ValueCallback<Uri[]> l;

    public p(Activity activity, JSONObject paymentData) {
        this.b = activity;
        this.a = new WebView(activity);
    }

    /** Sets up the payment page. */
    protected abstract void a();

    /** Reads the page address out of the payment data. */
    protected abstract void a(JSONObject paymentData);

    /** Loads the payment page. */
    protected void a(String url, Map<String, String> headers) {
        if (headers == null) {
            a.loadUrl(url);
        } else {
            a.loadUrl(url, headers);
        }
    }
}
