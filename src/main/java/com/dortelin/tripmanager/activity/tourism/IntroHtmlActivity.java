/*
 * Sight introduction page. A WebView with JavaScript on loads the server's intro path for the id
 * extra, and link navigation stays inside the view.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.http.HttpHelper;

/**
 * 景点介绍: 打开 extra "id" 对应景点的介绍页
 */
public class IntroHtmlActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The address joins the base URL, the tour_spot_intro path resource and an id query
        // parameter as plain strings, with no encoding.
        webView.loadUrl(HttpHelper.getBaseUrl() + getString(R.string.tour_spot_intro) + "?id=" + getIntent().getExtras().getString("id"));
    }

    @Override
    public String getMyTitle() {
        return "景点介绍";
    }
}
