/*
 * Lists hot scenic spots for the current city and opens the detail screen for the one tapped. A
 * load sends one city request. The response is an array of groups, and only groups flagged as hot
 * add their tours, which are flattened into one list that replaces the adapter's contents. The
 * activity is both the list's owner and its item click listener.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.adapter.recycler.SceneryAdadpter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.Scenery;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotListActivity extends BaseActivity implements RecyclerBaseAdapter.OnItemClickListener {

    /**
     * The only request code here; onResponse ignores any other.
     */
    private static final int HOT_SPOTS = 0;

    private XRecyclerView xRecyclerView;
    private SceneryAdadpter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);
        // The first load goes through the same refresh path as pull-to-refresh.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        // Sends only the city from Utils.getCity with no page parameter, so each load returns the
        // whole list.
        HashMap<String, String> map = new HashMap<>();
        map.put("city", Utils.getCity());
        postData(getString(R.string.tour_index), map, HOT_SPOTS);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case HOT_SPOTS:
                // Both loading states are cleared before parsing, so the indicator stops even on a
                // failed status or bad JSON.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if(httpResult.status) {
                    try {
                        JSONArray jsonArray = new JSONArray(httpResult.data);
                        List<Scenery> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // A group counts as hot only when isHot is exactly 1. For
                            // [{isHot:1,tours:[a,b]},{isHot:0,tours:[c]}] the list becomes [a,b].
                            boolean isHotScenery = object.optInt("isHot")==1;
                            if(isHotScenery) {
                                // 热门景点
                                JSONArray jArray = object.optJSONArray("tours");
                                for (int j = 0; j < jArray.length(); j++) {
                                    list.add(Scenery.getBean(jArray.optJSONObject(j)));
                                }
                            }
                        }

                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData(List<Scenery> list) {
        // Every later response replaces the list (false), since this screen does not page.
        if (adapter == null) {
            adapter = new SceneryAdadpter(this, list, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(false, list);
        }
    }

    @Override
    public String getMyTitle() {
        return "热门景点";
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, SpotDetailActivity.class);
        // The adapter item at the clicked position is a Scenery. Its id becomes the "id" extra
        // that the detail screen sends with its requests.
        intent.putExtra("id", adapter.getItem(position).id);
        startActivity(intent);
    }
}
