/*
 * Lists a guide's past tours: the id from the launching intent is posted with the user's token,
 * and the "content" array of the reply becomes `Experience` rows. `initViews` sets up the
 * `XRecyclerView` and calls `refresh()` to trigger the first load. `fillData` builds the adapter
 * on the first result and replaces its data on every later one.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.ExperienceAdapter;
import com.dortelin.tripmanager.bean.Experience;
import com.dortelin.tripmanager.bean.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史带团
 */
public class ExperienceActivity extends BaseActivity {

    private XRecyclerView xRecyclerView;
    private static final int LIST = 0;
    private ExperienceAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this),0);
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        // Unlike the contract list, no page number is sent and `super.requestData()` is not
        // called. The same request repeats on every refresh or load-more.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        // The launching intent must carry extras with an "id" string; it is read afresh on each
        // request.
        params.put("id",getIntent().getExtras().getString("id"));
        postData(getString(R.string.guide_experience), params, LIST);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case LIST:
                // Both indicators are stopped before the status check, so a failed reply still
                // ends the loading state.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if (result.status) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        JSONArray jsonArray = json.optJSONArray("content");
                        List<Experience> data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Experience bean = Experience.getBean(jsonArray.optJSONObject(i));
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

    private void fillData(List<Experience> list) {
        if (adapter == null) {
            adapter = new ExperienceAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            // Always passes false, so each reply goes to the adapter in the same way no matter
            // which gesture triggered it.
            adapter.refresh(false, list);
        }
    }

    @Override
    public String getMyTitle() {
        return "历史带团";
    }
}
