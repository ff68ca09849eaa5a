/*
 * Signs a user in either with a typed username and password or through WeChat authorization
 * obtained from the Umeng SDK, then opens MainActivity. Both paths post a form to a URL taken from
 * string resources through the inherited postData, tagged LOGIN or WX_LOGIN, and the reply returns
 * through onResponse, which switches on that tag. A successful reply goes to loginSuccess, which
 * saves the returned data, remembers the typed username for the next visit and starts a separate
 * chat-service login. A WeChat reply with code 1009 instead offers registration and hands the
 * WeChat ids on to RegisterActivity.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.LogUtils;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPwd;
    /**
     * Created only when the WeChat button is pressed; onActivityResult gets its own instance
     * through UMShareAPI.get instead of using this field.
     */
    private UMShareAPI umShareAPI;
    /**
     * Set by the WeChat auth callback and read again later by the registration dialog, so that
     * dialog always sends the ids from the most recent authorization.
     */
    private String openId;
    private String accessToken;
    /**
     * Request tags passed to postData and matched in onResponse; they only need to differ from
     * each other.
     */
    private final static int WX_LOGIN = 1;
    private final static int LOGIN = 0;
    /**
     * Built on the first 1009 reply and reused for later ones, so its button listener is attached
     * only once.
     */
    private MyAlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // A non-empty stored token skips the login screen. initViews has already run by this
        // point, so the views exist even though the activity finishes at once.
        if(!TextUtils.isEmpty(SPUtils.getInstance(this).getVal("token", ""))){
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void initViews() {
        etUsername = (EditText) findViewById(R.id.et_username);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        // Reads back the username that loginSuccess saves, so the field is prefilled after the
        // first successful login.
        String username = spUtils.getString("username", "");
        if(!TextUtils.isEmpty(username))
            etUsername.setText(username);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_forget:
                startActivity(new Intent(this, PwdActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                requestLogin();
                break;
            case R.id.btn_wechat_login:
                umShareAPI = UMShareAPI.get(this);
                // The result arrives asynchronously in umAuthListener; onActivityResult below
                // forwards activity results to UMShareAPI for this flow.
                umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The auth result map supplies openid and access_token. These are copied into fields
            // before posting so that a later 1009 reply can pass them to RegisterActivity.
            showProgressDialog();
            HashMap<String, String> data = new HashMap<>();
            openId = map.get("openid");
            accessToken = map.get("access_token");
            data.put("openId", openId);
            data.put("accessToken", accessToken);
            data.put("appName", "TOUR");
            postData(getString(R.string.uc_wx_login), data, WX_LOGIN);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Utils.showToast("Authorize fail", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Utils.showToast("Authorize cancel", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Both fields are trimmed before checking, so input made only of spaces counts as empty. The
     * first empty field shows its own toast and stops the request.
     */
    private void requestLogin(){
        String username = etUsername.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            Utils.showToast("请输入用户名", Toast.LENGTH_SHORT);
            return;
        }
        else if(TextUtils.isEmpty(pwd)){
            Utils.showToast("请输入密码", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", pwd);
        showProgressDialog("请求登录..");
        postData(getString(R.string.uc_login), param, LOGIN);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case LOGIN:
                dismissDialog();
                // For a plain login the server message is shown whether the login succeeded or
                // failed.
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if(httpResult.status){
                    loginSuccess(httpResult.data);
                }
                break;
            case WX_LOGIN:
                dismissDialog();

                // For WeChat the message is shown on success and on general failure, but not for
                // code 1009, where the dialog replaces it.
                if(httpResult.status){
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                    loginSuccess(httpResult.data);
                }
                else{
                    // Code 1009 opens a dialog whose text asks the user to register first, or to
                    // log in and then bind WeChat; any other failure just shows the server
                    // message.
                    if(httpResult.code == 1009){
                        if(alertDialog == null){
                            alertDialog = new MyAlertDialog(this);
                            alertDialog.setTitle("提示");
                            alertDialog.setMessage("未查询到相关用户信息，请先注册。若您已有账号，请登录后绑定微信");
                            alertDialog.setPositiveButton("去注册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // accessToken and openId are read when the button is clicked,
                                    // not when the dialog is built, so a reused dialog sends the
                                    // latest values.
                                    alertDialog.dismiss();
                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("access_token", accessToken);
                                    intent.putExtra("open_id", openId);
                                    startActivity(intent);
                                }
                            });
                            alertDialog.setNegativeButton("取消");
                        }
                        alertDialog.show();
                    }
                    else{
                        Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                    }

                }

                break;
        }
    }

    /**
     * Handles a successful reply from either login path. data must be a JSON object string.
     */
    private void loginSuccess(String data){
        try {
            // Parsing comes first: if data is not valid JSON, the exception skips every later
            // step, so nothing is stored, MainActivity is not started and postFinish is not
            // called.
            JSONObject dataJSON = new JSONObject(data);

            spUtils.putData(data);

            // The username saved is whatever is in the field at this moment, whichever path led
            // here.
            String username = etUsername.getText().toString().trim();
            spUtils.putString("username", username);

            startActivity(new Intent(LoginActivity.this, MainActivity.class));

            // optString returns an empty string for a missing key, so the chat login is still
            // attempted, and its outcome is only logged; MainActivity has already been started, so
            // neither callback affects navigation.
            String emUsername = dataJSON.optString("emUsername");
            String emPassword = dataJSON.optString("emPassword");
            EMClient.getInstance().login(emUsername, emPassword, new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtils.i("onSuccess");
                }

                @Override
                public void onError(int i, String s) {
                    Log.i("LoginActivity", "i = " + i + ", s = " + s);
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            postFinish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng's auth flow completes through the activity result, so without this call
        // umAuthListener would not be notified.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
