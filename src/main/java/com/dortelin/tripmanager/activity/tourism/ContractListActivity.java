/*
 * Shows the user's electronic contracts in a paged, pull-to-refresh `XRecyclerView` and opens a
 * contract's detail screen on tap. `refresh()` in `initViews` triggers the first load.
 * `requestData` posts the token and current page, and `onResponse` parses the "content" array into
 * `ContractBean`s. `fillData` creates the adapter on the first result and afterwards hands later
 * pages to `adapter.refresh`.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.ContractActivity;
import com.dortelin.tripmanager.adapter.recycler.ContractAdapter;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.bean.ContractBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同列表
 */
public class ContractListActivity extends BaseActivity implements RecyclerBaseAdapter.OnItemClickListener {

    /**
     * Request code that `onResponse` matches for the contract list reply.
     */
    private static final int LIST = 0;
    private XRecyclerView xRecyclerView;
    private ContractAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        int padding = Utils.dip2px(10);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        // Padding of 10dp on all sides; `initRecyclerView` is given 20dp, which it receives as its
        // third argument.
        xRecyclerView.setPadding(padding, padding, padding, padding);
        xRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(20));
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        super.requestData();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        // The page number comes from `BaseActivity` and is sent as a string.
        params.put("page", String.valueOf(getPage()));
        postData(getString(R.string.uc_contract_list), params, LIST);
    }

    private void fillData(List<ContractBean> data) {
        // The adapter is built once, on the first response; this activity is registered as its
        // item-click listener.
        if (adapter == null) {
            adapter = new ContractAdapter(this, data, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            // Passes whether the current page is past page 0, so the first page and later pages
            // are handled differently by the adapter.
            adapter.refresh(getPage() != 0, data);
        }
    }

    @Override
    public String getMyTitle() {
        return "电子合同";
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, ContractActivity.class);
        // Both the contract id and its signed flag are passed, so the detail screen can show the
        // matching state without a lookup.
        intent.putExtra("id", adapter.getDataAt(position).id);
        intent.putExtra("is_signed", adapter.getDataAt(position).isSigned);
        startActivity(intent);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case LIST:
                // Both loading indicators are stopped before the status check, so a failed or
                // unparsable reply still ends the spinner.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (result.status) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        JSONArray jsonArray = json.optJSONArray("content");
                        List<ContractBean> data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ContractBean bean = ContractBean.getBean(jsonArray.optJSONObject(i));
                            data.add(bean);
                        }
                        fillData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
