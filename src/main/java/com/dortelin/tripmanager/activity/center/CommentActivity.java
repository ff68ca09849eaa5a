/*
 * Menu screen for the user's reviews. The layout has two entries: one opens the travel-review list
 * and the other opens the shop-review list. Each list is a separate activity, started with no
 * extras and no result expected.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

/**
 * 我的点评: 旅游点评 / 商城点评
 */
public class CommentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler sees every click first. Only the two entry ids start a screen here; any
        // other id passes through untouched.
        switch (v.getId()) {
            case R.id.tv_tour:      //旅游点评
                startActivity(new Intent(this, TourismCommentActivity.class));
                break;
            case R.id.tv_goods:     //商城点评
                startActivity(new Intent(this, GoodsCommentActivity.class));
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "我的点评";
    }
}
