/*
 * Toggle for offline push messages. The checkbox shows the saved setting, and each change is
 * stored under offline_push and applied at once by starting or stopping Baidu push work.
 */
package com.dortelin.tripmanager.activity.center.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.android.pushservice.PushManager;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

/**
 * 离线推送设置: 开启或关闭离线消息推送, 开关状态保存在 offline_push
 */
public class OfflinePushSettingsActivity extends BaseActivity {

    public static final String OFFLINE_PUSH = "offline_push";

    private CheckBox cbPush;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_push_settings);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        cbPush = (CheckBox) findViewById(R.id.cb_push);
        // Stored as a string. A missing key reads as "1", so push counts as on until turned off,
        // and any value other than "0" means on.
        cbPush.setChecked(!"0".equals(spUtils.getString(OFFLINE_PUSH, "1")));
        // The listener is attached after the initial setChecked, so restoring the saved state
        // neither rewrites it nor calls PushManager.
        cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spUtils.putString(OFFLINE_PUSH, isChecked ? "1" : "0");
                if (isChecked) {
                    PushManager.resumeWork(getApplicationContext());
                } else {
                    PushManager.stopWork(getApplicationContext());
                }
            }
        });
    }

    @Override
    public String getMyTitle() {
        return "消息推送";
    }
}
