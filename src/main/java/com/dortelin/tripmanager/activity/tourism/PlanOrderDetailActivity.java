/*
 * Shows one tour plan order as a list of its cities and items, and moves the order through
 * payment, contract signing, guide choice, spot signing and trip start. A fetch keyed by the
 * launching Intent's "id" extra fills planOrderBean in onResponse. That bean's status then drives
 * both the bottom button's label and what a click on it does. Callbacks from the list rows open
 * other screens for a result. A successful result from any of those re-runs the list refresh, so
 * the order is fetched again and redrawn.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pingplusplus.android.Pingpp;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.ContractActivity;
import com.dortelin.tripmanager.adapter.recycler.OrderDetailAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.holder.PlanOrderDetailHolder;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.dortelin.tripmanager.views.dialog.PayDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the pay dialog's callback and as the row holder's callback, so the dialog and the list
 * rows report back into this activity.
 */
public class PlanOrderDetailActivity extends BaseActivity implements PayDialog.PayCallback,
        PlanOrderDetailHolder.OrderDetailCallback {

    private OrderDetailAdapter adapter;

    private XRecyclerView xRecyclerView;

    private Button button;

    private static final int CONFIRM = 3;

    /**
     * Request codes for the three child screens whose OK result triggers a reload in
     * onActivityResult.
     */
    private static final int REQUEST_CHOOSE_GUIDE = 10010;
    private static final int REQUEST_SPOT_SIGN = 10011;
    private static final int REQUEST_CONTRACT_SIGN = 10012;

    /**
     * Request tags passed to postData and matched in onResponse to tell the replies apart.
     */
    private static final int GET_PLAN = 0;
    private static final int PAY = 1;
    private static final int START = 2;

    /**
     * Null until the first successful GET_PLAN reply; initData, fillData, onClick and onOKClick
     * all read it, so they depend on that reply having arrived.
     */
    private PlanOrderBean planOrderBean;

    private PayDialog payDialog;
    private MyAlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        button = (Button) findViewById(R.id.btn_custom);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);
        // Only the single plan is shown, so paging is switched off and just pull-to-refresh stays.
        xRecyclerView.setLoadingMoreEnabled(false);
        button.setVisibility(View.GONE);
        // Starting a refresh once the views exist puts the list in its loading state before the
        // plan arrives.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        super.requestData();
        // Expects the launching Intent to carry extras with "id"; getExtras() would return null
        // otherwise and this line would throw.
        String id = getIntent().getExtras().getString("id");
        HashMap<String, String> params = new HashMap<>();
        params.put("planId", id);
        params.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.tour_get_plan), params, GET_PLAN);
    }


    /**
     * Picks the button from the status: "UNPAID" shows a pay label with the amount, "CONSULT"
     * shows a signing label with the amount, and any other status hides the button. onClick
     * branches on the same two strings.
     */
    private void initData() {
        if (planOrderBean.status.equals("UNPAID")) {
            button.setVisibility(View.VISIBLE);
            button.setText("支 付（" + planOrderBean.amount + "元）");
        } else if (planOrderBean.status.equals("CONSULT")) {
            button.setVisibility(View.VISIBLE);
            button.setText("确 认 签 字（" + planOrderBean.amount + "元）");
        } else {
            button.setVisibility(View.GONE);
        }
        fillData(planOrderBean.list);
    }

    /**
     * Both completion calls run on every fill, so the list leaves its loading state whichever load
     * started it.
     */
    private void fillData(List<PlanCityBean> lists) {
        xRecyclerView.refreshComplete();
        xRecyclerView.loadMoreComplete();

        // Only the statuses "PAID", "WILLDONE", "DOING" and "DONE" set this flag; "UNPAID",
        // "CONSULT" and unknown statuses leave it false.
        boolean canRefresh = false;

        if (planOrderBean.status.equals("PAID")
                || planOrderBean.status.equals("WILLDONE")
                || planOrderBean.status.equals("DOING")
                || planOrderBean.status.equals("DONE")) {
            canRefresh = true;
        }
        // The "plan_city_id" extra only reaches the adapter when it is first built; later reloads
        // pass the flag of the new status again.
        if (adapter == null) {
            adapter = new OrderDetailAdapter(this, lists, this, canRefresh, getPlanCityId());
            xRecyclerView.setAdapter(adapter);

        } else {
            adapter.refresh(false, lists, canRefresh);
        }
    }

    /**
     * Read from the launching Intent's extras; it is handed to the adapter together with the row
     * callback.
     */
    private String getPlanCityId() {
        return getIntent().getExtras().getString("plan_city_id");
    }

    @Override
    public String getMyTitle() {
        return "订单详情";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_custom:
                // An "UNPAID" click reuses one PayDialog and sets the current amount on each show,
                // so a reloaded amount is always what the dialog displays.
                if (planOrderBean.status.equals("UNPAID")) {
                    if (payDialog == null) {
                        payDialog = new PayDialog(this, this);
                    }
                    payDialog.setAmount(planOrderBean.amount, "0");
                    payDialog.show();
                } else if (planOrderBean.status.equals("CONSULT")) {
                    Intent intent = new Intent(this, ContractActivity.class);
                    intent.putExtra("id", planOrderBean.id);
                    startActivityForResult(intent, REQUEST_CONTRACT_SIGN);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by PayDialog with the chosen channel; it posts a "TOUR" order payment whose reply is
     * handled under PAY.
     */
    @Override
    public void onOKClick(String payWay) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        params.put("orderId", planOrderBean.id);
        params.put("channel", payWay);
        params.put("orderType", "TOUR");
        postData(getString(R.string.pay), params, PAY);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case GET_PLAN:
                xRecyclerView.refreshComplete();
                // On a failed status, or when parsing throws, planOrderBean keeps its previous
                // value and the screen stays as it was.
                if (httpResult.status) {
                    try {
                        planOrderBean = PlanOrderBean.getBean(new JSONObject(httpResult.data));
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PAY:
                dismissDialog();
                if (httpResult.status) {
                    // The server reply is handed as-is to the Ping++ SDK, which runs the payment
                    // with the chosen channel.
                    Pingpp.createPayment(this, httpResult.data);
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            // A successful trip start closes this screen with RESULT_OK, so the caller can reload;
            // on failure the screen stays and only the message is shown.
            case START:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case CONFIRM:
                dismissDialog();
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

    /**
     * Row callback: opens guide selection for the given id; an OK result reloads the plan.
     */
    @Override
    public void onChooseGuide(String id) {
        Intent intent = new Intent(this, ChooseGuideActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, REQUEST_CHOOSE_GUIDE);
    }

    @Override
    public void onSpotSign(PlanCityBean.PlanItemBean planItemBean) {

        // Fully qualified because this package has its own SignActivity; this one is the center
        // package's screen, given the item's tour bean and id.
        Intent intent = new Intent(this, com.dortelin.tripmanager.activity.center.SignActivity.class);
        intent.putExtra("bean", planItemBean.tourBean);
        intent.putExtra("id", planItemBean.id);
        startActivityForResult(intent, REQUEST_SPOT_SIGN);
    }

    /**
     * Opens the spot detail with the tour's id, not the plan item's id, and waits for no result.
     */
    @Override
    public void onSpotBrowse(PlanCityBean.PlanItemBean planItemBean) {
        Intent intent = new Intent(this, SpotDetailActivity.class);
        intent.putExtra("id", planItemBean.tourBean.id);
        startActivity(intent);
    }

    @Override
    public void onAllowStart(final String id) {
        // One dialog is kept and its title is set only once; the message and both buttons are set
        // again on every call.
        if (alertDialog == null) {
            alertDialog = new MyAlertDialog(this);
            alertDialog.setTitle("提示");
        }
        alertDialog.setMessage("确定要开始这个行程么？");
        alertDialog.setNegativeButton("取消");
        // Setting the listener again on each call makes the click post the id from the latest row,
        // not the first one.
        alertDialog.setPositiveButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showProgressDialog("发送中");
                HashMap<String, String> params = new HashMap<>();
                params.put("planCityId", id);
                params.put("token", spUtils.getVal("token", ""));
                postData(getString(R.string.uc_allow_start_tour),
                        params, START);
            }
        });
        alertDialog.show();
    }

    /**
     * A cancelled or failed child screen, or any other request code, leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_GUIDE:
                case REQUEST_CONTRACT_SIGN:
                case REQUEST_SPOT_SIGN:
                    xRecyclerView.refresh();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
