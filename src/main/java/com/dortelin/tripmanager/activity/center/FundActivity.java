/*
 * Shows the user's fund flow records in a pull-to-refresh list that loads page by page.
 * requestData posts the token and the current page; onResponse reads the records from the
 * "content" array of the reply object and hands them to fillData, which creates the adapter on the
 * first result and afterwards passes whether the page is not the first.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.FundAdapter;
import com.dortelin.tripmanager.bean.FundBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundActivity extends BaseActivity {
    private static final int LIST = 0;
    private XRecyclerView xRecyclerView;
    private FundAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        int padding = Utils.dip2px(10);
        // Ten dp of padding on the top and sides but none at the bottom.
        xRecyclerView.setPadding(padding,padding,padding,0);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(10));
        xRecyclerView.refresh();
    }

    @Override
    public String getMyTitle() {
        return "资金流向统计";
    }

    @Override
    public void requestData() {
        // A new map per request, so each call sends only the token and the current page number.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("token",spUtils.getVal("token",""));
        hashMap.put("page",String.valueOf(getPage()));
        postData(getString(R.string.uc_money_flow),hashMap,LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case LIST:
                // Both loading states are closed before the result is checked, so the spinner also
                // stops on failure.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if(httpResult.status){
                    try {
                        JSONObject object = new JSONObject(httpResult.data);
                        // The records are nested in the reply object's "content" array, not at the
                        // top level of data.
                        JSONArray array = object.optJSONArray("content");
                        List<FundBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(FundBean.getBean(array.optJSONObject(i)));
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void fillData(List<FundBean> list){
        if (adapter == null){
            adapter = new FundAdapter(this,list);
            xRecyclerView.setAdapter(adapter);
        }else {
            // True for any page other than page 0, so only page 0 is passed as false.
            adapter.refresh(getPage() != 0,list);
        }
    }
}
