/*
 * Password entry step opened by the Next button of the phone verification screen. It loads
 * activity_verify_pwd, runs the base initViews and supplies its title, with no input handling of
 * its own.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

public class VerifyPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public String getMyTitle() {
        return "密码输入";
    }
}
