/*
 * Runs mobile-number verification as two fragment steps, shown one at a time in R.id.container.
 * initViews builds both steps and shows the first. A click on btn_next reads the "mobile" extra
 * from the launching intent and moves on to the next step only when that value has 11 characters
 * and the last step is not yet shown.
 */
package com.dortelin.tripmanager.activity.center.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.fragment.AuthMobileStep1Fragment;
import com.dortelin.tripmanager.fragment.AuthMobileStep2Fragment;
import com.dortelin.tripmanager.fragment.BaseFragment;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Description: 手机验证
 */
public class AuthMobileActivity extends BaseActivity {
    /**
     * Position in fragments of the step on screen. It starts at 0 and only ever grows, up to the last step.
     */
    private int index;
    private List<BaseFragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        fragments = new ArrayList<>();
        fragments.add(new AuthMobileStep1Fragment());
        fragments.add(new AuthMobileStep2Fragment());
        index = 0;
        showFragment();
    }

    /**
     * Replaces whatever the container holds with the step at index, so only one step is attached
     * at a time.
     */
    private void showFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments.get(index)).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                String mobile = getIntent().getExtras().getString("mobile");
                // Only the length is checked, so any 11-character string passes. Otherwise a toast
                // is shown and the current step stays.
                if (mobile.length() != 11) {
                    Utils.showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
                } else if (index < fragments.size() - 1) {
                    index++;
                    showFragment();
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "手机验证";
    }


}
