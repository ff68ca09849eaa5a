/*
 * Settings screen. It shows the cache size and the WeChat binding status, opens the sub-screens,
 * clears the cache, binds or unbinds WeChat and logs out. The binding status comes only from the
 * stored "openId" preference. After every bind or unbind reply, a successful reply's data is
 * written to preferences and initData reads them again. To bind, umShareAPI.getPlatformInfo calls
 * umAuthListener.onComplete with the platform's openid and access_token, which are posted together
 * with the saved session token.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.setting.AboutUsActivity;
import com.dortelin.tripmanager.activity.center.setting.OfflinePushSettingsActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.manager.DataCleanManager;
import com.dortelin.tripmanager.utils.CleanMessageUtil;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {

    /**
     * Request tags. Bind and unbind replies share one branch in onResponse.
     */
    private static final int LOGOUT = 0;
    private static final int WX_BIND = 1;
    private static final int WX_UNBIND = 2;

    private TextView tvCache;
    private TextView tvAuthStatus;
    /**
     * Built the first time the unbind prompt is needed and reused for later prompts.
     */
    private MyAlertDialog wxDialog;

    private UMShareAPI umShareAPI;

    /**
     * onComplete takes openid and access_token from the platform data and posts them with the
     * stored token. Errors and cancels only show a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            showProgressDialog("绑定微信");
            HashMap<String, String> params = new HashMap<>();
            String openId = data.get("openid");
            String accessToken = data.get("access_token");
            params.put("openId", openId);
            params.put("accessToken", accessToken);
            // If no token is stored, an empty string is sent.
            params.put("token", spUtils.getVal("token", ""));
            params.put("appName", "TOUR");
            postData(getString(R.string.uc_bind_wx), params, WX_BIND);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Utils.showToast("Authorize fail", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Utils.showToast("Authorize cancel", Toast.LENGTH_SHORT);
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvCache = (TextView) findViewById(R.id.tv_cache);
        tvAuthStatus = (TextView) findViewById(R.id.tv_auth_status);
        // Computing the cache size can throw. If it does, the label keeps the text it has from the
        // layout.
        try {
            tvCache.setText(CleanMessageUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
    }

    /**
     * Runs at startup and after every bind or unbind reply, so the label always matches whatever
     * "openId" is stored at that moment.
     */
    private void initData() {
        String openId = spUtils.getVal("openId", "");
        if (TextUtils.isEmpty(openId)) {
            tvAuthStatus.setText("未认证");
        } else {
            tvAuthStatus.setText("已认证");
        }
    }

    @Override
    public String getMyTitle() {
        return "设置";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_wechat_auth:
                // With no stored openId, a tap starts WeChat authorization to bind; otherwise it
                // asks whether to unbind.
                String openId = spUtils.getVal("openId", "");
                if(TextUtils.isEmpty(openId)){
                    if(umShareAPI==null){
                        // Fetched on the first bind attempt and reused after that.
                        umShareAPI = UMShareAPI.get(this);
                    }
                    umShareAPI.getPlatformInfo(this,SHARE_MEDIA.WEIXIN,umAuthListener);
                }else{
                    if(wxDialog==null){
                        wxDialog = new MyAlertDialog(this);
                        wxDialog.setTitle("提示");
                        wxDialog.setMessage("微信已绑定，是否要解绑？");
                        wxDialog.setNegativeButton("否");
                        // The listener reads the token when it is tapped, so the reused dialog
                        // always sends the current token.
                        wxDialog.setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wxDialog.dismiss();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("appName", "TOUR");
                                params.put("token",spUtils.getVal("token",""));
                                postData(getString(R.string.uc_wx_unbind), params, WX_UNBIND);
                            }
                        });
                    }
                    wxDialog.show();
                }
                break;
            case R.id.tv_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.tv_aboutus:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tv_notify:
                startActivity(new Intent(this, OfflinePushSettingsActivity.class));
                break;
            case R.id.rl_cache:
                showProgressDialog("清除中");
                // The cleanup runs at once, before the delayed runnable. The one-second delay only
                // keeps the progress dialog on screen, and the label is set to "0KB" instead of
                // being measured again.
                DataCleanManager.cleanInternalCache(this);
                tvCache.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Utils.showToast("清除成功", Toast.LENGTH_SHORT);
                        tvCache.setText("0KB");
                    }
                }, 1000);
                break;
            case R.id.btn_quit:
                // The chat client logs out before the server request and whatever that request's
                // result.
                EMClient.getInstance().logout(true);
                // params is not declared in this class. It is cleared so that no keys from an
                // earlier request go out with the token.
                params.clear();
                params.put("token", spUtils.getVal("token", ""));
                showProgressDialog("登出");
                postData(getString(R.string.uc_logout), params, LOGOUT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            // The logout reply is handled the same way whatever its status: preferences are
            // cleared and the screen closes with RESULT_OK.
            case LOGOUT:
                dismissDialog();
                spUtils.clear();
                setResult(RESULT_OK);
                finish();
                break;
            case WX_BIND:
            case WX_UNBIND:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                // Only a successful reply updates the stored data. initData runs either way, so
                // the label shows whatever openId is stored.
                if (httpResult.status) {
                    spUtils.putData(httpResult.data);
                }
                initData();
                break;
        }
    }
}
