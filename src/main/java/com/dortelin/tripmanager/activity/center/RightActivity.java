/*
 * Menu screen for the user's complaints. The layout has two entries: one opens the guide-complaint
 * list and the other opens the order-complaint list. Each list is a separate activity, started
 * with no extras.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

/**
 * 我的投诉: 导游投诉 / 订单投诉
 */
public class RightActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only these two ids start a screen; the base handler sees every click first.
        switch (v.getId()) {
            case R.id.tv_tour:      //导游投诉
                startActivity(new Intent(this, TourRightActivity.class));
                break;
            case R.id.tv_goods:     //订单投诉
                startActivity(new Intent(this, GoodsRightActivity.class));
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "我的投诉";
    }
}
