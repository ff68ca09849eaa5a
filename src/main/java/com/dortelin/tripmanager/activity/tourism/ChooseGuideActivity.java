/*
 * Paged list of guides available for a plan city, with an invite action on each guide. requestData
 * posts the token, the current page and the planCityId under LIST, and the reply's "content" array
 * becomes ChooseGuideBean items. Tapping an item opens GuideCenterActivity for that guide. The
 * holder's invite callback posts a SELECT request; on success the screen returns RESULT_OK and
 * finishes.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.ChooseGuideAdapter;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.bean.ChooseGuideBean;
import com.dortelin.tripmanager.bean.GuideBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.holder.ChooseGuideHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGuideActivity extends BaseActivity implements
        RecyclerBaseAdapter.OnItemClickListener, ChooseGuideHolder.ChooseGuideCallback {

    /**
     * Request codes that route each postData reply to its branch in onResponse.
     */
    private static final int LIST = 0;
    private static final int SELECT = 1;

    private ChooseGuideAdapter adapter;
    private XRecyclerView xRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // 30dp of horizontal padding and 10dp of vertical padding are applied to the list before
        // initRecyclerView configures it.
        int padding = Utils.dip2px(30);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        xRecyclerView.setPadding(padding, Utils.dip2px(10), padding, Utils.dip2px(10));
        xRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this),
                Utils.dip2px(20));
        // Starts the first load from code instead of waiting for the user to pull.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        super.requestData();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", spUtils.getVal("token", ""));
        // The same page value is read again in fillData to decide how the adapter is updated.
        hashMap.put("page", String.valueOf(getPage()));
        hashMap.put("planCityId", getIntent().getExtras().getString("id"));
        postData(getString(R.string.tour_choose_guide_list), hashMap, LIST);
    }

    private void fillData(List<ChooseGuideBean> list) {
        if (adapter == null) {
            // This activity serves as both the item click listener and the invite callback,
            // matching the two interfaces it implements.
            adapter = new ChooseGuideAdapter(this, list, this, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The first argument is false for page 0 and true for any later page; e.g. page 2
            // passes true.
            adapter.refresh(getPage() != 0, list);
        }
    }

    @Override
    public String getMyTitle() {
        return "选择导游";
    }

    @Override
    public void onItemClick(int position) {
        ChooseGuideBean chooseGuideBean = adapter.getItem(position);
        GuideBean guideBean = chooseGuideBean.guideBean;
        Intent intent = new Intent(this, GuideCenterActivity.class);
        intent.putExtra("id", guideBean.id);
        startActivity(intent);
    }

    /**
     * 邀请导游
     * @param id 导游id
     */
    @Override
    public void onGuideInvite(String id) {
        // The dialog is dismissed in the SELECT branch of onResponse.
        showProgressDialog();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("planCityId", getIntent().getExtras().getString("id"));
        hashMap.put("guideId", id);
        hashMap.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.tour_select_guide), hashMap, SELECT);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case LIST:
                // LIST serves both pull-to-refresh and load-more, so both spinners are stopped
                // whichever one is active, including on failure.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (httpResult.status) {
                    try {
                        // The reply data is an object whose "content" array holds the current page
                        // of guides.
                        JSONArray array = new JSONObject(httpResult.data).optJSONArray("content");
                        List<ChooseGuideBean> list = new ArrayList<ChooseGuideBean>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(ChooseGuideBean.getBean(array.optJSONObject(i)));
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT:
                dismissDialog();
                // The server message is toasted on both outcomes; only on success is RESULT_OK
                // returned to the caller and the screen closed.
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
