/*
 * About screen whose only dynamic content is a version line. The line is the app name from
 * resources, then the label, then the version string from Utils; everything else comes from the
 * layout.
 */
package com.dortelin.tripmanager.activity.center.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 关于我们: 应用名称、版本号和简介
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // tv_version exists only after setContentView, which onCreate calls before initViews.
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.app_name) + " 版本号：" + Utils.getAppVersion());
    }

    @Override
    public String getMyTitle() {
        return "关于我们";
    }
}
