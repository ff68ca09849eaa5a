/*
 * Lists the plan cities of orders still in CREATE status and lets the user delete items or go on
 * to build a plan. initViews starts a refresh of the recycler view. requestData posts a LIST
 * request, and onResponse gathers the cities of every CREATE order into one list for fillData. The
 * order id and bean recorded during parsing are what MakePlanActivity receives when the custom
 * button is tapped. A long press confirms a deletion, posts DEL, and refreshes the list on
 * success.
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
import com.dortelin.tripmanager.adapter.recycler.PlanCityListAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.holder.PlanListCityHolder;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanListActivity extends BaseActivity implements PlanListCityHolder.OnItemLongClickListener {

    private XRecyclerView xRecyclerView;

    /**
     * Request code for the MakePlanActivity result. LIST and DEL are the routing codes that
     * onResponse switches on.
     */
    private static final int MAKE_PLAN = 10010;
    private static final int LIST = 0;
    private static final int DEL = 1;
    /**
     * Overwritten for every order while the LIST reply is parsed, so together with planOrderBean
     * it holds the last order in the array.
     */
    private String id;
    private PlanCityListAdapter adapter;
    private MyAlertDialog alertDialog;
    private PlanOrderBean planOrderBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", spUtils.getVal("token", ""));
        map.put("status", "CREATE");
        postData(getString(R.string.tour_plan_order), map, LIST);
    }

    private void fillData(List<PlanCityBean> lists) {
        // The first load creates the adapter with this activity as the long-click listener. Later
        // loads hand the new list to refresh instead of replacing the adapter.
        if (adapter == null) {
            adapter = new PlanCityListAdapter(this, lists, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(false, lists);
        }
    }

    @Override
    public String getMyTitle() {
        return "定制路线";
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case LIST:
                // Stops both the refresh and load-more indicators whatever the outcome.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (httpResult.status) {
                    try {
                        // Expects a content array whose entries are orders with id, status and a
                        // planCities array.
                        JSONArray arr = new JSONObject(httpResult.data).optJSONArray("content");
                        List<PlanCityBean> list = new ArrayList<PlanCityBean>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            planOrderBean = PlanOrderBean.getBean(obj);
                            id = obj.optString("id");
                            String status = obj.optString("status");
                            // Only CREATE orders add cities. For example, two CREATE orders with 2
                            // and 3 cities yield one list of 5.
                            if (status.equals("CREATE")) {
                                JSONArray planCityArray = obj.optJSONArray("planCities");
                                for (int j = 0; j < planCityArray.length(); j++) {
                                    list.add(PlanCityBean.getBean(planCityArray.optJSONObject(j)));
                                }
                            }
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DEL:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    // Refreshes after a successful delete so the removed item disappears from the
                    // list.
                    xRecyclerView.refresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_custom:
                // At least one loaded item is needed before a plan can be built.
                if (adapter == null || adapter.getItemCount() == 0) {
                    Utils.showToast("请先添加景点", Toast.LENGTH_SHORT);
                    break;
                }
                Intent intent = new Intent(this, MakePlanActivity.class).putExtra("id", id);
                intent.putExtra("bean", planOrderBean);
                startActivityForResult(intent, MAKE_PLAN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MAKE_PLAN:
                // RESULT_OK from MakePlanActivity closes this list. Any other result reloads it,
                // since items may have changed.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    xRecyclerView.refresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemLongClick(final String id) {
        if (alertDialog == null) {
            alertDialog = new MyAlertDialog(this);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("确定要删除这个景点吗？");
            alertDialog.setNegativeButton("取消");
        }
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showProgressDialog();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("token", spUtils.getVal("token", ""));
                map.put("itemId", id);
                postData(getString(R.string.tour_plan_del), map, DEL);
            }
        });
        alertDialog.show();
    }
}
