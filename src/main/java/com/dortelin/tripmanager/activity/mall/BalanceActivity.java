/*
 * Checkout in two fragment steps, held in a list and selected by index. When no bill extra is
 * present, slot 0 stays null and payment is still reached at index 1. The address chooser is
 * launched from here, so its result lands in this activity and is forwarded to step one.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.AddressManageActivity;
import com.dortelin.tripmanager.fragment.BalanceStep1Fragment;
import com.dortelin.tripmanager.fragment.BalanceStep2Fragment;
import com.dortelin.tripmanager.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算中心: 第一步确认账单(extra "data")、地址和积分并保存订单, 第二步支付(extra "order_data");
 * 以 index 1 启动时直接进入支付
 */
public class BalanceActivity extends BaseActivity {

    /**
     * Request code for the address chooser; the same code is forwarded to step one.
     */
    public static final int REQUEST_ADDRESS = 10010;
    private int index;
    private List<BaseFragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        fragments = new ArrayList<>();
        // The null placeholder keeps the payment step at index 1 whether or not step one exists.
        fragments.add(getIntent().getStringExtra("data") == null ? null : new BalanceStep1Fragment());
        fragments.add(new BalanceStep2Fragment());
        index = getIntent().getIntExtra("index", 0);
        showFragment();
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments.get(index)).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_action:
                // Moves at most from step one to payment; on the last step the action does
                // nothing.
                if (index < fragments.size() - 1) {
                    index++;
                    showFragment();
                }
                break;
            case R.id.ll_address:
            case R.id.ll_no_address:
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.putExtra("is_chosen", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded whatever its resultCode, so step one checks that itself. With no
        // step one, nothing is forwarded.
        if (requestCode == REQUEST_ADDRESS && fragments.get(0) != null) {
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getMyTitle() {
        return "结算中心";
    }
}
