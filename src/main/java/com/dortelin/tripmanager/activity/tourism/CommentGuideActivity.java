/*
 * A guide-review form with a spending picker, a tourist-count picker and a free-text comment,
 * confirmed through the action button. Each picker is a `WheelDialog` built lazily on first tap
 * and reused afterwards; its selection callback writes the chosen string straight into the
 * matching `TextView`. The confirm path reads those `TextView`s, and `onResponse` handles the
 * COMMENT reply by closing the screen with `RESULT_OK` on success.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.wheel.StringWheelAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.WheelDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论导游页面
 */
public class CommentGuideActivity extends BaseActivity {

    /**
     * Request code that `onResponse` matches for the review submission reply.
     */
    private static final int COMMENT = 0;
    private TextView tvTouristCount;
    private TextView tvMoney;
    private EditText etComment;
    private WheelDialog touristDialog;
    private WheelDialog moneyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_guide);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTouristCount = (TextView) findViewById(R.id.tv_tourist_count);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        etComment = (EditText) findViewById(R.id.et_comment);
        initAction(R.drawable.ic_confirm);

    }

    private void commit() {
        // The pickers' displayed texts serve as the form values; each is empty until something has
        // been chosen in its wheel.
        String money = tvMoney.getText().toString();
        String count = tvTouristCount.getText().toString();
        String comment = etComment.getText().toString();
        // Checks run in the order spending, count, comment, and only the first empty field gets a
        // toast.
        if (TextUtils.isEmpty(money)) {
            Utils.showToast("请选择消费情况", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(count)) {
            Utils.showToast("请选择游客人数", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(comment)) {
            Utils.showToast("请填写评论内容", Toast.LENGTH_SHORT);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("", money);
            params.put("", count);
            params.put("", comment);
        }

    }

    @Override
    public void onClick(View v) {
        // Passes the click to `BaseActivity` first, then handles this screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_money:
                if (moneyDialog == null) {
                    // Entries come from the `R.array.moneys` resource; the selected index maps
                    // back into the same list for display.
                    final List<String> moneyList = Arrays.asList(Utils.getStringArray(R.array.moneys));
                    moneyDialog = new WheelDialog(this, new StringWheelAdapter(this, moneyList));
                    moneyDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int pos) {
                            tvMoney.setText(moneyList.get(pos));
                        }
                    });
                }
                moneyDialog.show();
                break;
            case R.id.tv_tourist_count:
                if (touristDialog == null) {
                    final List<String> countList = new ArrayList<>();
                    // Builds 30 entries, "1人" through "30人"; wheel index 0 corresponds to "1人".
                    for (int i = 1; i <= 30; i++) {
                        countList.add(String.valueOf(i) + "人");
                    }
                    touristDialog = new WheelDialog(this, new StringWheelAdapter(this, countList));
                    touristDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int pos) {
                            tvTouristCount.setText(countList.get(pos));
                        }
                    });
                }
                touristDialog.show();
                break;
            case R.id.imb_action:
                commit();
                break;
        }
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case COMMENT:
                dismissDialog();
                // On success the activity finishes with `RESULT_OK` so the caller can react; on
                // failure the server's message is shown and the form stays open.
                if (result.status) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
