/*
 * Phone verification step. It shows where an SMS code was sent, requests a code as soon as it
 * opens, and enables the Next button only while the code field has text. Each send posts phoneNum
 * with verifyCodeType REGISTER to get_code. It also starts a 60-second countdown that disables the
 * tv_code link until it ends. Next opens VerifyPwdActivity, and the typed code is not included in
 * any request made here.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

public class VerifyMobileActivity extends BaseActivity {

    /**
     * Request code passed with the get_code post.
     */
    private static final int SEND_CODE = 0;

    private Button btnNext;
    private TextView tvPhone;
    private EditText etCode;
    private TextView tvCode;
    private String phone;
    /**
     * Created on the first send and reused, so a later send restarts the same countdown instead of
     * adding a second timer.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvCode = (TextView) findViewById(R.id.tv_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Next starts disabled and is enabled only once a code has been typed.
        setButtonStatus(btnNext, false);
        phone = "13000000000";
        // The unmasked label is set first, so the text is still present if masking throws.
        tvPhone.setText("短信验证码已经发送至" + phone);
        try {
            // mask the middle digits of the phone number
            tvPhone.setText("短信验证码已经发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
        } catch (Exception e) {

        }
        // The simulated tap goes through onClick, so the first code is sent on opening with the
        // same empty-phone check and countdown as a real tap.
        tvCode.performClick();
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty input enables Next, and the code's length is not checked. Clearing
                // the field disables it again.
                if (s.length() > 0) {
                    setButtonStatus(btnNext, true);
                } else {
                    setButtonStatus(btnNext, false);
                }
            }
        });
    }

    private void sendCode() {
        if (timer == null) {
            // Runs for 60 seconds with a tick every second. A tick with 42500 ms left shows 42,
            // because the division truncates.
            timer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The link is disabled on every tick, so no new code can be requested until
                    // onFinish re-enables it.
                    tvCode.setEnabled(false);
                    tvCode.setClickable(false);
                    tvCode.setText(String.valueOf(millisUntilFinished / 1000) + "s后重新获取");
                }

                @Override
                public void onFinish() {
                    tvCode.setEnabled(true);
                    tvCode.setClickable(true);
                    tvCode.setText("发送验证码");
                }
            };
        }
        // The countdown starts before the request is sent, so the link is blocked even if the
        // request fails.
        timer.start();
        // params is a field inherited from the base class, so it is cleared to keep keys from an
        // earlier request out of this one.
        params.clear();
        params.put("phoneNum", phone);
        params.put("verifyCodeType", "REGISTER");
        postData(getString(R.string.get_code), params, SEND_CODE);
    }


    @Override
    public String getMyTitle() {
        return "手机验证";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                startActivity(new Intent(this, VerifyPwdActivity.class));
                break;
            case R.id.tv_code:
                // A code is sent only when a phone number is present.
                if (!TextUtils.isEmpty(phone)) {
                    sendCode();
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
