/*
 * Runs the second step of mobile verification. It reads the phone number from the host activity's
 * intent and shows it masked. It sends an SMS code at once by simulating a click on the resend
 * label. A 60-second countdown keeps that label disabled until another send is allowed, and the
 * next button is enabled only while the code field has text.
 */
package com.dortelin.tripmanager.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortelin.tripmanager.R;

import java.util.HashMap;

public class AuthMobileStep2Fragment extends BaseFragment implements View.OnClickListener {

    private static final int SEND_CODE = 0;
    /**
     * Cached so that view recreation reuses the same inflated tree and initViews runs only once.
     */
    private View rootView;
    private Button btnNext;
    private TextView tvCode;
    private TextView tvPhone;
    private CountDownTimer timer;
    private EditText etCode;
    private String phone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_auth_mobile_step2);
            initViews();
        }
        return rootView;
    }

    public void initViews() {
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        tvCode = (TextView) rootView.findViewById(R.id.tv_code);
        btnNext = (Button) rootView.findViewById(R.id.btn_ok);

        // Taken from the intent extra "mobile"; if it is empty or null, onClick never sends a
        // code.
        phone = getActivity().getIntent().getExtras().getString("mobile");
        tvPhone.setText("短信验证码已经发送至" + phone);
        try {
            // Masks the middle digits, e.g. "13812345678" becomes "138" + "****" + "5678". If the
            // number is null or shorter than 8 characters, substring throws and the unmasked text
            // set above stays.
            tvPhone.setText("短信验证码已经发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
        } catch (Exception e) {
        }

        tvCode.setOnClickListener(this);
        // Goes through onClick, so the empty-phone check also guards the first send; it must come
        // after setOnClickListener.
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
            // Built once and reused; each start() restarts the count from 60 seconds.
            timer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tvCode.setEnabled(false);
                    tvCode.setClickable(false);
                    // Integer division truncates, e.g. 59,400 ms left shows "59s".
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
        // Started before the request, so the label locks at once whatever the request returns.
        timer.start();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phoneNum", phone);
        hashMap.put("verifyCodeType", "REGISTER");
        // Posts phoneNum with verifyCodeType "REGISTER", tagged SEND_CODE.
        postData(getString(R.string.get_code), hashMap, SEND_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                if (!TextUtils.isEmpty(phone)) {
                    sendCode();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Stops ticks from touching this fragment's views after it is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }
}
