/*
 * Lists the user's mall order complaints page by page in a padded, light-grey recycler view.
 * initViews wires the recycler and starts a refresh. onRefresh and onLoadMore each call
 * requestData, which posts the token and current page tagged LIST. onResponse converts the content
 * array with RightBean.getOrderBean, and fillData either creates the adapter or refreshes it with
 * a flag telling whether the page is non-zero.
 */
package com.dortelin.tripmanager.activity.center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.RightAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.RightBean;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRightActivity extends BaseActivity{

    /**
     * Tag passed to postData and matched in onResponse for the complaint list reply.
     */
    private static final int LIST = 0x00;
    private XRecyclerView xRecyclerView;

    private RightAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflate(R.layout.layout_recyclerview);
        rootView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        int padding = Utils.dip2px(10f);
        rootView.setPadding(padding,padding,padding,padding);
        // The inflated layout is the whole content view, so findViewById in initViews finds the
        // recycler inside it.
        setContentView(rootView);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView,new LinearLayoutManager(this), Utils.dip2px(10));
        // Runs after initRecyclerView, so the recycler is configured before the first request goes
        // out.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token",spUtils.getVal("token",""));
        params.put("page", String.valueOf(getPage()));
        postData(getString(R.string.mall_order_all_complains),params,LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case LIST:
                // Both indicators are cleared before the status check, so a failed reply still
                // ends the spinner.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        JSONObject object = new JSONObject(httpResult.data);
                        JSONArray array = object.optJSONArray("content");
                        List<RightBean> rightBeen = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            rightBeen.add(RightBean.getOrderBean(array.optJSONObject(i)));
                        }
                        fillData(rightBeen);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData(List<RightBean> rightBeen) {
        if (adapter==null) {
            adapter = new RightAdapter(this,rightBeen);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The first reply creates the adapter with its items; later ones pass whether the page
            // is non-zero together with the new items.
            adapter.refresh(getPage()!=0,rightBeen);
        }
    }

    @Override
    public void onRefresh() {
        // The base handler resets the page and calls requestData.
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
    }
}
