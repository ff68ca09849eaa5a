/*
 * Points history with two tabs, income and deductions. showTab is the one switch point: it marks
 * the chosen tab view selected, clears the other, and swaps in a fresh list fragment for that
 * type. The income tab is shown on entry.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.IntegralBean;
import com.dortelin.tripmanager.fragment.IntegralFragment;

/**
 * 我的积分: 积分收入 / 积分扣除 两个页签
 */
public class IntegralActivity extends BaseActivity {

    private View tvBestow, tvSpend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvBestow = findViewById(R.id.tv_bestow);
        tvSpend = findViewById(R.id.tv_spend);
        // Both views must be looked up before this call, since showTab reads both fields.
        showTab(IntegralBean.TYPE_BESTOW);
    }

    private void showTab(String type) {
        tvBestow.setSelected(IntegralBean.TYPE_BESTOW.equals(type));
        tvSpend.setSelected(IntegralBean.TYPE_SPEND.equals(type));
        // A new fragment is built on every call, so tapping the active tab again reloads its list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, IntegralFragment.newInstance(type)).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bestow:    //积分收入
                showTab(IntegralBean.TYPE_BESTOW);
                break;
            case R.id.tv_spend:     //积分扣除
                showTab(IntegralBean.TYPE_SPEND);
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "我的积分";
    }
}
