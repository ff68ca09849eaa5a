/*
 * Lets a logged-in user change their password by sending the old and new password, with the stored
 * token, in a single postData request. One button toggles whether the new-password field shows
 * plain text, keeping that state in the button's view tag. On a successful reply the screen
 * closes; either way the server message is shown.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 密码重置
 */
public class ChangePwdActivity extends BaseActivity {

    private static final int PWD = 0x00;

    private EditText etOld; //旧密码
    private EditText etNew; //新密码
    /**
     * Its tag holds the visibility state: "1" for plain text, "0" or no tag for hidden.
     */
    private ImageButton imbPwdVisibility;   //密码可见性

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        spUtils = SPUtils.getInstance(this);

        etOld = (EditText) findViewById(R.id.et_old);    //旧密码
        etNew = (EditText) findViewById(R.id.et_new);    //新密码
        imbPwdVisibility = (ImageButton) findViewById(R.id.imb_pwd_visibility);    //新密码可见

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                resetPwd();
                break;
            case R.id.imb_pwd_visibility:
                // A button with no tag yet counts as hidden, so the first tap shows the new
                // password and the next hides it again.
                boolean isVisible = "1".equals(v.getTag());
                if (isVisible) {
                    etNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    v.setTag("0");
                } else {
                    // HideReturnsTransformationMethod shows the text as typed, apart from how line
                    // breaks are displayed.
                    etNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    v.setTag("1");
                }
                break;
        }
    }

    //密码重置
    private void resetPwd() {
        // Only emptiness is checked here; any other rules for the password are left to the server.
        String old = etOld.getText().toString();
        String newPwd = etNew.getText().toString();

        if (TextUtils.isEmpty(old)) {
            Utils.showToast("请输入原密码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Utils.showToast("请输入新密码", Toast.LENGTH_SHORT);
            return;
        }
        showProgressDialog("修改密码");
        params.put("token", spUtils.getVal("token", ""));
        params.put("oldPassword", old);
        params.put("newPassword", newPwd);
        postData(getString(R.string.uc_modify_pwd), params, PWD);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);

        switch (what){
            case PWD:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                // The screen stays open on failure so the user can correct the input and retry.
                if (httpResult.status){
                    finish();
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "重置密码";
    }
}
