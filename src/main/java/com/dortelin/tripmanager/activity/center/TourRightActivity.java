/*
 * Shows a paged list of complaint records from the tour_get_complain endpoint in a pull-to-refresh
 * XRecyclerView. Calling refresh in initViews starts the first load. requestData builds each page
 * request from the stored token and getPage. onResponse parses the JSON "content" array into
 * RightBean items and hands them to fillData. fillData creates the adapter on first use and
 * afterwards refreshes it.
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

public class TourRightActivity extends BaseActivity {

    private static final int LIST = 0;

    private XRecyclerView xRecyclerView;
    private RightAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflate(R.layout.layout_recyclerview);
        // The list sits on a light grey background with 10dp of padding on every side, converted
        // to pixels for the current screen density.
        view.setBackgroundColor(Color.parseColor("#f7f7f7"));
        int padding = Utils.dip2px(10);
        view.setPadding(padding, padding, padding, padding);
        setContentView(view);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(10));
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        params.put("page", String.valueOf(getPage()));
        postData(getString(R.string.tour_get_complain), params, LIST);

    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case LIST:
                // Both loading indicators stop before the status check, so a failed reply does not
                // leave the list stuck in its refreshing or loading state.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (result.status) {
                    try {
                        // The items are read from the "content" field of the JSON object in
                        // result.data, and each element is converted by RightBean.getGuideBean.
                        JSONArray jsonArray = new JSONObject(result.data).optJSONArray("content");
                        List<RightBean> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataList.add(RightBean.getGuideBean(jsonArray.optJSONObject(i)));
                        }
                        fillData(dataList);
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged, and the list keeps its
                        // current items.
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void fillData(List<RightBean> list) {
        if (adapter == null) {
            // The first successful reply creates the adapter with that page's items. Later replies
            // reuse it.
            adapter = new RightAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The flag is true for every page except 0, which lets the adapter tell a load-more
            // page from a fresh first page.
            adapter.refresh(getPage() != 0, list);
        }
    }
}
