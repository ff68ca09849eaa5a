/*
 * Generic web page screen. The title bar shows the title extra, and the WebView loads the url
 * extra with JavaScript on. A plain WebViewClient keeps link navigation inside the view.
 */
package com.dortelin.tripmanager.activity.mall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.http.HttpHelper;

import java.util.HashMap;

/**
 * 网页: 标题取自 extra "title", 地址取自 extra "url"
 */
public class HtmlActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // token 只在请求头里发给本应用的服务器, 广告等外部网页收不到
        HashMap<String, String> headers = new HashMap<>();
        // A prefix test on the base URL decides whether the header is added. A null url gets no
        // header, and a missing stored token is sent as an empty string.
        if (url != null && url.startsWith(HttpHelper.getBaseUrl())) {
            headers.put("token", spUtils.getVal("token", ""));
        }
        webView.loadUrl(url, headers);
    }

    @Override
    public String getMyTitle() {
        return getIntent().getStringExtra("title");
    }
}
