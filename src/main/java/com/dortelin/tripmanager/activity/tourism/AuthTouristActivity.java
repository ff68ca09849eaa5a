/*
 * Tourist identity verification screen for one plan city, reusing the fragment_make_plan_step2
 * layout. initViews posts the stored token and the "id" extra as planId to the tourist list
 * endpoint under request code LIST. onResponse then closes the progress dialog and toasts the
 * server message on failure, or fills the tourist rows. The next button opens SignActivity.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthTouristActivity extends BaseActivity {

    /**
     * Request code passed to postData, so the matching onResponse branch can tell this reply
     * apart.
     */
    private static final int LIST=0;
    private LinearLayout llTourists;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_make_plan_step2);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        llTourists = (LinearLayout) findViewById(R.id.ll_tourists);
        showProgressDialog();
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("token",spUtils.getVal("token",""));
        // The starting Intent must carry extras holding the plan id under "id".
        hashMap.put("planId",getIntent().getExtras().getString("id"));
        postData(getString(R.string.tour_get_tourists),hashMap,LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case LIST:
                dismissDialog();
                if(!httpResult.status){
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }else{
                    try {
                        fillTourists(new JSONArray(httpResult.data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always adds exactly three rows, labelled from i+1 (1, 2, 3) and independent of the array's
     * length; each row opens IDCardQualificationActivity with the plan id.
     */
    private void fillTourists(JSONArray array){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout params are in pixels, so each row sits 1 px below the previous one.
        params.topMargin=1;
        for(int i=0;i<3;i++){
            View item = inflate(R.layout.item_auth_tourist);
            TextView tvNo = (TextView) item.findViewById(R.id.tv_no);
            tvNo.setText((i+1)+"号游客身份认证");
            llTourists.addView(item,params);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AuthTouristActivity.this, IDCardQualificationActivity.class);
                    intent.putExtra("id", getIntent().getExtras().getString("id"));
                    startActivity(intent);
                }
            });
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // Moves on to the signing step without checking the verification state.
            case R.id.btn_next:
                startActivity(new Intent(this,SignActivity.class).putExtra("id", getIntent().getExtras().getString("id")));
                break;
            default:
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "游客身份认证";
    }
}
