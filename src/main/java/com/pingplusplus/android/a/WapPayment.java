/*
 * Subclass of p that picks a payment URL out of a charge object and hands it to a(c, null), and
 * can open a system chooser to pick an image.
 */
package com.pingplusplus.android.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.p;

import java.util.Objects;

import org.json.JSONObject;

public class WapPayment extends p
{
    public WapPayment(Activity activity, JSONObject paymentData)
    {
        super(activity, paymentData);
    }

    boolean enabled = true;

    // 供 WebView 客户端打开图片选择器
    static void startImageChooser(WapPayment payment, ValueCallback callback)
    {
        payment.showImageChooser(callback);
    }

    @Override
    protected void a()
    {
        // requireNonNull throws NullPointerException here if a is still null, before either client
        // is set.
        a.setWebViewClient(new f(this, Objects.requireNonNull(a)));
        a.setWebChromeClient(new g(this, Objects.requireNonNull(a)));
    }

    @Override
    protected void a(JSONObject paymentData)
    {
        String channelName = paymentData.optString("channel");
        h = channelName;
        String url;

        JSONObject cred = paymentData.optJSONObject("credential");
        // Example: for channel X the URL is the string credential.X, while for qgbc_wap it is
        // credential.qgbc_wap.url. A missing credential object throws NullPointerException.
        if (!"qgbc_wap".equals(channelName))
        {
            url = cred.optString(channelName);
        }
        else
        {
            JSONObject channelData = cred.optJSONObject(channelName);
            url = channelData.optString("url");
        }

        c = url;

        a(c, null);
    }

    private void showImageChooser(ValueCallback<Uri[]> filePathCallback)
    {
        this.l = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INTENT, i);
        intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        // Request code 2 tags this pick's result, and the callback is stored in l just before the
        // chooser starts.
        b.startActivityForResult(intent, 2);
    }
}
