/*
 * Order center with seven tabs built in code: six filter shop orders by status and the last lists
 * travel orders. TABS and STATUSES are parallel arrays, so a tab's index picks its status value.
 * showTab updates the highlight and swaps in the matching list fragment.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.fragment.BaseFragment;
import com.dortelin.tripmanager.fragment.GoodsOrderFragment;
import com.dortelin.tripmanager.fragment.PlanOrderFragment;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 我的订单: 商城订单按状态分页签, 最后一个页签为旅游订单
 */
public class OrderActivity extends BaseActivity {

    private static final String[] TABS = {"待付款", "待发货", "待收货", "待评价", "已完成", "退款", "旅游订单"};
    /**
     * Same length and order as TABS. The refund entry joins two statuses with a comma into one
     * value, and null marks the travel-order tab.
     */
    private static final String[] STATUSES = {"UNPAID", "PAID", "DELIVERED", "RECEIVED", "COMMENT",
            "REFUNDING,REFUNDED", null};
    private LinearLayout llTabs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        llTabs = (LinearLayout) findViewById(R.id.ll_tabs);
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, Utils.dip2px(10), 0, Utils.dip2px(10));
            tab.setTextColor(Utils.getColorState(R.color.sel_primary));
            // Copied to a final local so each listener keeps its own tab index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Zero width with weight 1 gives all seven tabs an equal share of the row.
            llTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        showTab(0);
    }

    private void showTab(int index) {
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            llTabs.getChildAt(i).setSelected(i == index);
        }
        // For example, index 5 passes "REFUNDING,REFUNDED" to the shop-order fragment, while index
        // 6 has a null status and opens the travel-order list.
        BaseFragment fragment = STATUSES[index] == null ? PlanOrderFragment.newInstance(null)
                : GoodsOrderFragment.newInstance(STATUSES[index]);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public String getMyTitle() {
        return "我的订单";
    }
}
