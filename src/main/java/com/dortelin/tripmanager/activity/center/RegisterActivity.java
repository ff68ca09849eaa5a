/*
 * Registers a new account by phone number. sendCode checks the phone field, starts a 60-second
 * countdown on the send label and posts a code request marked for registration. register checks
 * phone, code and password. It adds the recommendation code when one is entered, the openId and
 * accessToken from the intent when an open_id is present, sets a fixed role and posts the request.
 * Unlike the other screens here, onCreate binds the views itself, and onClick and onResponse never
 * call super.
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

public class RegisterActivity extends BaseActivity {

    /**
     * Request tags that onResponse uses to tell the code reply from the registration reply.
     */
    private static final int SEND_CODE = 0;
    private static final int REGISTER = 1;

    /**
     * Created on the first send and reused afterwards, so repeated sends restart a single
     * countdown on tvSend.
     */
    private CountDownTimer timer;

    private EditText etPhone;
    private EditText etPwd;
    private EditText etCode;
    private EditText etRecommendCode;
    private TextView tvSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etCode = (EditText) findViewById(R.id.et_code);
        etRecommendCode = (EditText) findViewById(R.id.et_recommend_code);
        tvSend = (TextView) findViewById(R.id.tv_send);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendCode();
                break;
            case R.id.btn_ok:
                register();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        String phone = etPhone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            Utils.showToast("请输入手机号码",Toast.LENGTH_SHORT);
            return;
        }
        if (timer == null) {
            // The label counts down in whole seconds: 45600 ms left / 1000 shows "45". onFinish
            // restores the clickable "发送验证码" label.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvSend.setEnabled(false);
                    tvSend.setClickable(false);
                    tvSend.setText((millisUntilFinished / 1000) + "");
                }

                @Override
                public void onFinish() {
                    tvSend.setEnabled(true);
                    tvSend.setClickable(true);
                    tvSend.setText("发送验证码");
                }
            };
        }
        // The countdown starts before the request is sent and runs whether or not the code request
        // succeeds.
        timer.start();
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("verifyCodeType", "REGISTER");
        postData(getString(R.string.get_code), params, SEND_CODE);
    }

    private void register() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String recommendCode = etRecommendCode.getText().toString();
        String pwd = etPwd.getText().toString();
        if(TextUtils.isEmpty(phone)){
            Utils.showToast("请输入手机号码",Toast.LENGTH_SHORT);
            return;
        }

        if(TextUtils.isEmpty(code)){
            Utils.showToast("请输入验证码",Toast.LENGTH_SHORT);
            return;
        }

        if(TextUtils.isEmpty(pwd)){
            Utils.showToast("请输入密码",Toast.LENGTH_SHORT);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", pwd);
        params.put("verifyCode", code);
        if(!TextUtils.isEmpty(recommendCode)){
            params.put("recommendCode",recommendCode);
        }
        // Both extras are optional. Only a non-empty open_id adds the pair, and accessToken is put
        // in the map as read, even if it is null.
        String openId = getIntent().getStringExtra("open_id");
        String accessToken = getIntent().getStringExtra("access_token");
        if(!TextUtils.isEmpty(openId)){
            params.put("openId",openId);
            params.put("accessToken",accessToken);
        }
        // Every account created through this screen is given ROLE_USER.
        params.put("role","ROLE_USER");
        showProgressDialog("注册");
        postData(getString(R.string.uc_register), params, REGISTER);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        // There is no super call, so the base class never sees these replies.
        switch (what) {
            case SEND_CODE:
                // A code reply only shows the server message, and the countdown goes on whatever
                // the outcome.
                Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                break;
            case REGISTER:
                dismissDialog();

                // On success the screen just closes; no login data is stored here.
                if (httpResult.status) {
                    finish();
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
