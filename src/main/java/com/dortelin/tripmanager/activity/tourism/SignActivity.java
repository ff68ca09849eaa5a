/*
 * Captures a handwritten signature for a plan and uploads it. The confirm action button calls
 * save(), which saves the drawing as "sign.png" in a folder named after the app on external
 * storage. save() then reads the file back, Base64-encodes it and posts it with the plan id and
 * token. A successful UPLOAD reply closes the screen with RESULT_OK.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.LinePathView;

import java.io.File;
import java.util.HashMap;

public class SignActivity extends BaseActivity {

    private static final int UPLOAD = 0;
    private LinePathView drawableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        initAction(R.drawable.ic_confirm);
        drawableView = (LinePathView) findViewById(R.id.paintView);
        // The canvas gets a white background and a black 20-wide pen, and is then cleared so it
        // starts blank in that background.
        drawableView.setBackColor(Color.WHITE);
        drawableView.setPaintWidth(20);
        drawableView.setPenColor(Color.BLACK);
        drawableView.clear();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.imb_action:
                save();
                break;

            default:
                break;
        }
    }

    public void save() {
        try {
            showProgressDialog();
            // The folder is made only when missing; every save writes the same "sign.png" inside
            // it, replacing the previous signature.
            File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder, "sign.png");
            drawableView.save(file.getAbsolutePath());
            HashMap<String, String> params = new HashMap<>();
            params.put("token", spUtils.getVal("token", ""));
            // The plan id comes from the launching Intent's "id" extra, which must be present.
            params.put("planId", getIntent().getExtras().getString("id"));
            params.put("ext", "png");
            params.put("base64Image", Utils.encode(Utils.getBytes(file)));
            postData(getString(R.string.tour_upload_sign), params, UPLOAD);
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
            Utils.showToast("签名保存失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case UPLOAD:
                dismissDialog();
                // The server's message is shown whatever the outcome; only a successful status
                // ends the screen, so the user can sign again after a failure.
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "签名";
    }
}
