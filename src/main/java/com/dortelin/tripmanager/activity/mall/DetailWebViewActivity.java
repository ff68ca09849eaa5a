/*
 * Shows a goods detail page inside a WebView and offers adding that goods to the cart or buying it
 * at once. The page address is built from the "id" extra and loaded with the token as a header,
 * and every page load shows the progress dialog until it finishes. Both buttons open a
 * QuantityDialog starting at 1. Its OK callback either posts the goods to the cart or posts it
 * with the quantity straight to the clearing endpoint, and onResponse reports the result or opens
 * BalanceActivity.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.AndroidBug54971Workaround;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.QuantityDialog;

import java.util.HashMap;

public class DetailWebViewActivity extends BaseActivity {

    /**
     * Request codes for postData; GOODS_DETAIL is never posted here because the detail comes
     * through the WebView.
     */
    private static final int ADD_TO_CART = 1;
    private static final int GOODS_DETAIL = 0;
    private static final int CLEAR = 2;
    private WebView webView;
    /**
     * Holds the latest quantity dialog; each button press replaces it with a new one.
     */
    private QuantityDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sink();
        setContentView(R.layout.activity_goods_detail_webview);
        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content));
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);  //支持js
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the clicked address into the same view keeps navigation inside the app,
                // and returning true stops the system from handling it. Pages reached this way are
                // loaded without the token header set in requestData.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Paired with onPageStarted so the dialog covers each page load, including
                // redirects and followed links.
                dismissDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }
        });
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        // The activity needs the "id" extra; it is read here and again when either button is
        // confirmed.
        String id = getIntent().getExtras().getString("id");
        String url = HttpHelper.getBaseUrl()+getString(R.string.shop_goods_detail)+"?goodsId="+id;
        // token 放在请求头里发给本应用的服务器, 不放进地址
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", spUtils.getVal("token", ""));
        webView.loadUrl(url, headers);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.btn_addtocart:
                dialog = new QuantityDialog(this, new QuantityDialog.QuantityCallback() {
                    @Override
                    public void onOKClick(int count) {
                        addToCart(count);
                    }
                });
                // Every dialog starts at a count of 1, whichever button opened it.
                dialog.setCount(1);
                dialog.show();
                break;
            case R.id.btn_purchase:
                dialog = new QuantityDialog(this, new QuantityDialog.QuantityCallback() {
                    @Override
                    public void onOKClick(int count) {
                        // Buying skips the cart: the goods id and the chosen count go straight to
                        // clearing.
                        clear(getIntent().getExtras().getString("id"), count);
                    }
                });
                dialog.setCount(1);
                dialog.show();
                break;
        }
    }

    private void clear(String id, int count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        map.put("goodsId", id);
        map.put("quantity", String.valueOf(count));
        showProgressDialog();
        postData(getString(R.string.shop_clearing), map, CLEAR);
    }

    private void addToCart(int count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        // getStringExtra reads the same "id" extra that requestData reads through getExtras.
        map.put("goodsId", getIntent().getStringExtra("id"));
        map.put("quantity", String.valueOf(count));
        showProgressDialog("加入购物车");
        postData(getString(R.string.shop_cart_add), map, ADD_TO_CART);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case GOODS_DETAIL:
                // Nothing to do, since no request is posted with this code.
                break;
            case ADD_TO_CART:
                dismissDialog();
                // The server message is shown whether or not the add succeeded.
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
            case CLEAR:
                dismissDialog();
                // A successful clearing hands its raw data to BalanceActivity; a failure shows the
                // server message instead.
                if (httpResult.status) {
                    Intent intent = new Intent(this, BalanceActivity.class);
                    intent.putExtra("data", httpResult.data);
                    startActivity(intent);
                } else Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
        }
    }
}
