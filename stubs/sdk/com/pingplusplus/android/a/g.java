// Plain stand-in for the Ping++ SDK's obfuscated WebChromeClient g of the payment page: default chrome handling.
package com.pingplusplus.android.a;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.p;

public class g extends WebChromeClient {
    public g(p payment, WebView webView) {
    }
}
