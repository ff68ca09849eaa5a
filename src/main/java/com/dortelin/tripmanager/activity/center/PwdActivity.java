/*
 * Lets a user reset a password by phone number in two steps. Tapping the code label checks the
 * phone field, starts a 60-second countdown that locks the label, and posts a verification-code
 * request marked with the reset purpose. Tapping confirm checks that phone, code and new password
 * are all filled in, shows a progress dialog and posts the reset request. Both requests go through
 * the base class's postData, and replies come back to onResponse keyed by the request constant.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.HashMap;

public class PwdActivity extends BaseActivity {

    /**
     * Request tags passed to postData and matched in onResponse, so each must be distinct within
     * this activity.
     */
    private static final int RESET = 0;
    private static final int SEND_CODE = 1;

    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private TextView tvCode;

    /**
     * Created on the first send and reused afterwards, so a later send restarts the same countdown
     * instead of stacking a second timer on the label.
     */
    private CountDownTimer timer;

    /**
     * Reused across submits, and the three keys are overwritten on each attempt, so no value from
     * an earlier attempt survives for them.
     */
    private HashMap<String, String> params;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvCode = (TextView) findViewById(R.id.tv_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                submit();
                break;
            case R.id.tv_code:
                sendCode();
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        String phone = etPhone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            Utils.showToast("请输入手机号码", Toast.LENGTH_SHORT);
            return;
        }
        if (timer == null) {
            // The timer runs 60000 ms and ticks every 1000 ms, and the label shows whole seconds
            // left: 59400 ms / 1000 shows "59". When the timer finishes, onFinish unlocks the
            // label.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvCode.setEnabled(false);
                    tvCode.setClickable(false);
                    tvCode.setText((millisUntilFinished / 1000) + "");
                }

                @Override
                public void onFinish() {
                    tvCode.setEnabled(true);
                    tvCode.setClickable(true);
                    tvCode.setText("发送验证码");
                }
            };
        }
        // The countdown starts before the request is sent, so the label stays locked even if the
        // request fails; calling start() on a running timer restarts it from 60.
        timer.start();
        // This local map hides the params field, so sending a code never touches the map used by
        // submit.
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("verifyCodeType", "RESETPWD");
        postData(getString(R.string.get_code), params, SEND_CODE);
    }

    private void submit() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast("请输入手机号码", Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            Utils.showToast("请输入验证码", Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Utils.showToast("请输入密码", Toast.LENGTH_SHORT);
            return;
        }
        if(params==null){
            params = new HashMap<>();
        }
        params.put("mobile", phone);
        params.put("code", code);
        params.put("newPassword", pwd);
        showProgressDialog("修改密码");
        postData(getString(R.string.uc_reset_pwd), params, RESET);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        // SEND_CODE replies have no case here, so only the base class handling runs for them.
        switch (what) {
            case RESET:
                dismissDialog();
                Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                break;

        }
    }

    @Override
    public String getMyTitle() {
        return "找回密码";
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
