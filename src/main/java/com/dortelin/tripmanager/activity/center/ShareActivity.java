/*
 * Lists the shared spots of the stored member. initViews sets up the XRecyclerView through the
 * base class's initRecyclerView and calls refresh(), whose onRefresh callback sends the first
 * request. Both pull-to-refresh and load-more call reqeustData. onResponse ends both loading
 * states, parses the JSON array into Spot objects and hands them to fillData. fillData creates the
 * adapter the first time and refreshes it after that.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.ShareAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.Spot;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareActivity extends BaseActivity {

    private static final int LIST = 0;
    /**
     * This activity's own field, set from SPUtils.getInstance in initViews.
     */
    private SPUtils spUtils;
    private XRecyclerView xRecyclerView;
    private ShareAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        spUtils = SPUtils.getInstance(this);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView,new LinearLayoutManager(this),Utils.dip2px(10));
        xRecyclerView.refresh();
    }

    private void reqeustData(){
        HashMap<String,String> params = new HashMap<>();
        params.put("m_id",spUtils.getVal("member_id",""));
        // No page or offset is sent, so load-more asks for the same list as a refresh.
        params.put("status","1");
        postData(getString(R.string.share_list),params,LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case LIST:
                // Both loading states are ended before the status check, so the spinners stop even
                // when the request fails.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if(httpResult.status){
                    try {
                        JSONArray jsonArray = new JSONArray(httpResult.data);
                        List<Spot> spots = new ArrayList<Spot>();
                        for(int i=0;i<jsonArray.length();i++){
                            // optJSONObject returns null for an element that is not an object, and
                            // that null is passed as-is to Spot.getSpot.
                            spots.add(Spot.getSpot(jsonArray.optJSONObject(i)));
                        }
                        fillData(spots);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void fillData(List<Spot> list){
        if(adapter==null){
            adapter = new ShareAdapter(this,list);
            xRecyclerView.setAdapter(adapter);
        }else {
            // The whole list comes back each time, so it replaces the shown one.
            adapter.refresh(false,list);
        }
    }

    @Override
    public void onRefresh() {
        reqeustData();
    }

    @Override
    public void onLoadMore() {
        reqeustData();
    }

    @Override
    public String getMyTitle() {
        return "分享";
    }
}
