/*
 * Shows the user's profile header (avatar, nickname, age and city, all read from SharedPreferences
 * through SPUtils) and opens the other personal-center screens. The settings and personal-info
 * screens both use the SETTING request code; on their return the cached preferences are reloaded,
 * and if they turn out empty the user goes to LoginActivity and this screen closes, otherwise the
 * header is redrawn. Back sends a broadcast instead of closing the activity.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.tourism.ContractListActivity;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 个人中心
 */
public class CenterActivity extends BaseActivity implements View.OnClickListener {

    private static final int SETTING = 0X00;
    private TextView tvResidence;//常住地/年龄
    private TextView tvNickname; //昵称

    private ImageView ivAvatar;  //头像
    /**
     * Forced to one third of the display height in initViews.
     */
    private LinearLayout llInfo; //上半部分占屏幕1/3

    private SPUtils spUtils;   //偏好设置

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        initViews();
    }

    @Override
    public void initViews() {
        spUtils = SPUtils.getInstance(this);
        tvResidence = (TextView) findViewById(R.id.tv_residence);
        tvNickname = (TextView) findViewById(R.id.tv_username);

        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        llInfo = (LinearLayout) findViewById(R.id.ll_info);

        int height = Utils.getDisplay().getHeight() / 3;
        // The new params are RelativeLayout.LayoutParams, so the layout must place llInfo inside a
        // RelativeLayout.
        llInfo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        setData();
    }

    /**
     * Called from initViews and again whenever settings or personal info return.
     */
    private void setData() {
        String avatarUri = spUtils.getVal("face", "");
        ImageLoader.getInstance().displayImage(avatarUri, ivAvatar, MyApplication.getAvatarOptions());

        tvNickname.setText(spUtils.getVal("nickname", ""));    //昵称

        String birthday = spUtils.getVal("birthday", "");   //年龄

        tvResidence.setText("");
        if (!TextUtils.isEmpty(birthday)) {
            try {
                // The year is the text before the first "-": "1990-05-01" gives 1990, and the
                // header starts with Utils.getAge(1990) + "岁 / ". A birthday that does not parse
                // leaves the age out.
                int birthYear = Integer.parseInt(birthday.split("-")[0]);
                String age = Utils.getAge(birthYear) + "岁";
                tvResidence.setText(age + " / ");
            } catch (Exception ignored) {
            }
        }

        // The city is appended after the age prefix, or shown alone when there is no usable
        // birthday.
        tvResidence.append(spUtils.getVal("city", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_setting:  //设置
                startActivityForResult(new Intent(this, SettingActivity.class), SETTING);
                break;
            case R.id.iv_avatar:    //头像页面
                startActivityForResult(new Intent(this, PersonalInfoActivity.class), SETTING);
                break;
            case R.id.tv_order:     //订单
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.tv_money:     //资金流向
                startActivity(new Intent(this, FundActivity.class));
                break;
            case R.id.tv_contacts:   //联系人
                startActivity(new Intent(this, ContractListActivity.class));
                break;
            case R.id.tv_integral:  //积分商城
                startActivity(new Intent(this, IntegralActivity.class));
                break;
            case R.id.tv_comment:   //点评
                startActivity(new Intent(this, CommentActivity.class));
                break;
            case R.id.tv_right:    //我的特权
                startActivity(new Intent(this, RightActivity.class));
                break;
            case R.id.tv_share:   //我的分享
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.tv_addr:    //地址管理
                Intent intent = new Intent(this, AddressManageActivity.class);
                // Opened in browsing mode, so tapping an address there does not close the list.
                intent.putExtra("is_chosen",false);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SETTING:   //刷新数据
                // Reloads the cached values, since the opened screen may have changed them or
                // cleared them.
                spUtils.refreshData();
                // Empty preferences are treated as a logout: the user is sent to the login screen
                // and this screen closes.
                if (spUtils.isEmpty()) {
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();
                }else {
                    setData();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back does not finish this activity; a broadcast
        // with this action is sent instead.
        BroadcastUtils.sendBroadcast(BroadcastUtils.ACTION_SWITCH,null);
    }
}
