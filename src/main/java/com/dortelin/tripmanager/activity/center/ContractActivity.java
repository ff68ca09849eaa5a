/*
 * Shows the electronic contract through its first-step fragment and, while the contract is
 * unsigned, offers a sign action. The sign screen gets the trip id from this screen's own extras.
 * When signing returns RESULT_OK, this screen passes RESULT_OK on to whoever opened it and then
 * closes.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.tourism.SignActivity;
import com.dortelin.tripmanager.fragment.ContractStep1Fragment;

/**
 * 电子合同: extras id (行程 id) 和 is_signed; 未签的合同可去签字, 签好后以 RESULT_OK 结束
 */
public class ContractActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to pick out the sign screen's result.
     */
    private static final int SIGN = 10010;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ContractStep1Fragment()).commit();
        // The sign action is added when is_signed is false or absent, so a contract counts as
        // unsigned by default.
        if (!getIntent().getBooleanExtra("is_signed", false)) {
            initAction("签字");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_action:
                Intent intent = new Intent(this, SignActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivityForResult(intent, SIGN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed signing leaves this screen open.
        if (requestCode == SIGN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public String getMyTitle() {
        return "电子合同";
    }
}
