/*
 * Hosts the two plan steps in one container: step one on entry, step two after the action button.
 * No step data is held here, and step two is created without arguments.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.fragment.MakePlanStep1Fragment;
import com.dortelin.tripmanager.fragment.MakePlanStep2Fragment;

/**
 * 生成行程: 第一步填写出行信息, 第二步上传游客证件; 两步都读本页的 extras (id, bean, nums)。
 * 第一步提交成功后点 imb_action 进入第二步, 第二步完成时以 RESULT_OK 结束本页。
 */
public class MakePlanActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_plan);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MakePlanStep1Fragment()).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_action:
                // Each tap builds a new step-two fragment. The switch depends on the tap alone,
                // with no check of step one's state made here.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MakePlanStep2Fragment()).commit();
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "生成行程";
    }
}
