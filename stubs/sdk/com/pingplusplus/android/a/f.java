// Plain stand-in for the Ping++ SDK's obfuscated WebViewClient f of the payment page: default page handling.
package com.pingplusplus.android.a;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pingplusplus.android.p;

public class f extends WebViewClient {
    public f(p payment, WebView webView) {
    }
}
