/*
 * Collects a refund request made of a type, an amount and a picture, and sends the type and
 * amount. takePicture builds an ImageChooserManager on first use with this activity as its
 * listener, then launches the chooser. The result comes back to onActivityResult, which passes
 * successful results to the manager. The manager then calls onImageChosen, which shows the small
 * thumbnail. commit checks the type and amount and posts them; on a successful reply the activity
 * returns RESULT_OK and closes, otherwise it shows the server message.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class RefundActivity extends BaseActivity implements ImageChooserListener {
    /**
     * Tag that matches the refund request to its reply in onResponse.
     */
    private static final int REFUND = 0;

    private TextView tvRefundType;
    private TextView tvReason;
    private EditText etContent;
    private ImageView ivTakePicture;
    private TextView tvMoney;
    private EditText etMoney;
    private TextView tvPictureText;
    private ImageView ivPicture;

    /**
     * onActivityResult calls submit on this manager; when the activity was recreated while the
     * camera was open, it is built there again with the saved cameraFilePath.
     */
    private ImageChooserManager imageChooserManager;
    private String cameraFilePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        if (savedInstanceState != null)
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    public void initViews() {
        super.initViews();
        etMoney = (EditText) findViewById(R.id.et_money);
        etContent = (EditText) findViewById(R.id.et_content);
        ivTakePicture = (ImageView) findViewById(R.id.iv_take_picture);
        tvRefundType = (TextView) findViewById(R.id.tv_refund_type);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvPictureText = (TextView) findViewById(R.id.tv_picture_text);
        ivPicture = (ImageView) findViewById(R.id.iv_picture);
        tvReason.setText(getColorSpan("退款原因*"));
        tvMoney.setText(getColorSpan("退款金额*"));
    }

    /**
     * Only the last character is colored red. For "退款原因*" (length 5) the span covers index 4 to 5,
     * which is the asterisk. The text must not be empty, because an empty string would give a
     * start index of -1.
     */
    private SpannableString getColorSpan(String text) {
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        ss.setSpan(span, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit:
                commit();
                break;
            case R.id.iv_take_picture:
                takePicture();
                break;
            default:
                break;
        }
    }

    private void commit() {
        // The type is read from the label's text, so if nothing has been chosen the text is empty
        // and the first toast is shown.
        String type = tvRefundType.getText().toString();
        String money = etMoney.getText().toString();
        if(TextUtils.isEmpty(type)){
            Utils.showToast("请选择退款类型",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(money)){
            Utils.showToast("请填写退款金额",Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("money", money);
        showProgressDialog();
        postData("url",params , REFUND);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case REFUND:
                dismissDialog();
                // On success RESULT_OK goes back to the starting activity and this screen closes.
                // On failure the screen stays open with its input, so the user can submit again.
                if(httpResult.status){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void takePicture() {
        if (imageChooserManager == null) {
            imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE);
            imageChooserManager.setImageChooserListener(this);
        }
        try {
            cameraFilePath = imageChooserManager.choose();
        } catch (ChooserException e) {
            e.printStackTrace();
            Utils.showToast("无法打开相机",Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The view changes go through Utils.runOnUIThread because views may only be changed on the
        // main thread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(chosenImage.getFileThumbnailSmall());
                // The placeholder text is hidden and the small thumbnail file is decoded into the
                // image view. If decodeFile cannot read the file it returns null, and the view
                // shows no image.
                tvPictureText.setVisibility(View.GONE);
                ivPicture.setImageBitmap(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));

            }
        });
    }

    /**
     * Chooser errors give no feedback, and the picture area keeps its placeholder.
     */
    @Override
    public void onError(String s) {

    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooserType.REQUEST_PICK_PICTURE:
            case ChooserType.REQUEST_CAPTURE_PICTURE:
                // Results that were cancelled or failed are not passed on, so the manager is only
                // asked to process a picture that actually came back.
                if (resultCode == RESULT_OK) {
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(cameraFilePath);
                    }
                    imageChooserManager.submit(requestCode, data);
                }
                break;
        }
        // super runs for every request code, so results for other requests still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
