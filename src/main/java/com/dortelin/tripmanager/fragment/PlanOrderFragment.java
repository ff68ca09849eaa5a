/*
 * Shows the user's tour-plan orders, optionally filtered by a status, and runs the per-order
 * actions: paying, cancelling, complaining about a guide, commenting on a guide and opening the
 * plan detail. Each server call goes through postData with a request tag (ORDER_LIST, PAY or
 * ORDER_CANCEL), and onResponse switches on that tag. Paying takes three steps: onPay keeps the
 * order id and shows PayDialog, onOKClick sends it with the chosen channel, and a successful PAY
 * response goes to Pingpp.createPayment. The payment outcome then comes back through
 * onActivityResult. onIssue and onComment share the list, items and dialog fields to build a
 * city-picker dialog.
 */
package com.dortelin.tripmanager.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pingplusplus.android.Pingpp;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.center.GuideIssueActivity;
import com.dortelin.tripmanager.activity.center.SubmitGuideCommentActivity;
import com.dortelin.tripmanager.activity.tourism.PlanDetailActivity;
import com.dortelin.tripmanager.adapter.recycler.PlanOrderAdapter;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.holder.PlanOrderHolder;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.dortelin.tripmanager.views.dialog.PayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 订单
 */

public class PlanOrderFragment extends BaseFragment implements PlanOrderHolder.PlanOrderCallback, PayDialog.PayCallback, RecyclerBaseAdapter.OnItemClickListener {

    /**
     * Request code used when opening a plan's detail screen for a result.
     */
    private static final int REQUEST_DETAIL = 10010;

    private XRecyclerView xRecyclerView;
    private PlanOrderAdapter adapter;

    private String orderId;


    /**
     * The status is kept in the fragment arguments so it survives recreation; requestData reads it
     * on every load.
     */
    public static PlanOrderFragment newInstance(String status) {
        PlanOrderFragment fragment = new PlanOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and reused, so views are built and initViews runs only the
        // first time, even when the fragment's view is recreated.
        if(rootView == null){
            rootView = View.inflate(getContext(), R.layout.layout_recyclerview, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        initRecyclerView(xRecyclerView, layoutManager, Utils.dip2px(10));
    }

    @Override
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getSpUtils().getVal("token", ""));
        params.put("page", String.valueOf(getPage()));

        // A null or empty status sends no status parameter, so the server is asked for orders of
        // every status.
        String status = getArguments().getString("status");
        if(!TextUtils.isEmpty(status)){
            params.put("status", status);
        }

        postData(getString(R.string.tour_plan_order), params, ORDER_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed on each resume, so returning from detail, complaint, comment or
        // payment screens shows current order states.
        xRecyclerView.refresh();
    }

    @Override
    public void onResponse(int what, HttpResult data) {
        super.onResponse(what, data);
        switch (what) {
            case ORDER_LIST: {
                // Both indicators are stopped before the status check, because the response may
                // answer a pull-down or a load-more and the spinner must stop even on failure.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (data.status) {
                    try {
                        JSONObject obj = new JSONObject(data.data);
                        JSONArray array = obj.optJSONArray("content");
                        List<PlanOrderBean> list = new ArrayList<PlanOrderBean>();
                        for (int i = 0; i < array.length(); i++) {
                            PlanOrderBean bean = PlanOrderBean.getBean(array.optJSONObject(i));
                            list.add(bean);
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case PAY: {
                dismissDialog();
                if (data.status) {
                    String payinfo = data.data;
                    // The server's pay response body is passed unchanged to Ping++ as the charge
                    // data, and its result arrives in onActivityResult under REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(PlanOrderFragment.this, payinfo);
                } else {
                    Utils.showToast(data.msg, Toast.LENGTH_SHORT);
                }
                break;
            }
            case ORDER_CANCEL: {
                dismissDialog();
                if (data.status) {
                    xRecyclerView.refresh();
                } else {
                    Utils.showToast(data.msg, Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }

    /**
     * Request tags passed to postData and matched in onResponse; ORDER_CANCEL (2) is declared
     * further down, and the three values must stay distinct.
     */
    private final static int ORDER_LIST = 0;
    private final static int PAY = 1;

    /**
     * The first response creates the adapter; later ones pass whether the current page is nonzero,
     * which separates page 0 from following pages.
     */
    private void fillData(List<PlanOrderBean> list) {
        if (null == adapter) {
            adapter = new PlanOrderAdapter(getActivity(), list, this, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(getPage() != 0, list);
        }
    }

    private List<PlanCityBean> list;
    private String[] items;

    private AlertDialog dialog;

    @Override
    public void onIssue(PlanOrderBean data) {
        // The list and items fields are shared with onComment; the click listener reads list at
        // click time, so index i lines up with the names built here.
        list = data.list;
        items = new String[list.size()];
        for(int i = 0; i < list.size(); i++){
            items[i] = list.get(i).name;
        }

        // The listener reads the dialog field when clicked, which is after builder.show() below
        // has set it to the shown dialog.
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("您要投诉在哪个城市为您服务的导游呢？");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();

                Intent intent = new Intent(getActivity(), GuideIssueActivity.class);
                intent.putExtra("id", list.get(i).id);
                startActivity(intent);
            }
        });
        dialog = builder.show();
    }

    private PayDialog payDialog;

    @Override
    public void onPay(String amount, String orderId) {
        // Kept in a field because the PayDialog callback onOKClick gets only the channel, not the
        // order.
        this.orderId = orderId;

        // One PayDialog is created lazily and reused; its amount is reset on every call.
        if(null == payDialog){
            payDialog = new PayDialog(getContext(), this);
        }
        payDialog.setAmount(amount, "0");
        payDialog.show();
    }

    @Override
    public void onOKClick(String channel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getSpUtils().getVal("token", ""));
        params.put("orderId", orderId);
        params.put("channel", channel);
        // Marks the payment as a tour order; the PAY response is handled in onResponse.
        params.put("orderType", "TOUR");

        postData(getString(R.string.pay), params, PAY);
    }

    private MyAlertDialog alertDialog;

    @Override
    public void onDel(final String id) {
        // The dialog is reused, so its title, message and both buttons are set again on each call,
        // replacing the listener that held the previous id.
        if(null == alertDialog){
            alertDialog = new MyAlertDialog(getActivity());
        }
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定要取消这个订单么？");
        alertDialog.setNegativeButton("再想想");
        alertDialog.setPositiveButton("是的", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                // The progress dialog is dismissed in the ORDER_CANCEL branch of onResponse, which
                // refreshes the list on success.
                showProgressDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getSpUtils().getVal("token", ""));
                params.put("orderId", id);
                postData(getString(R.string.tour_order_cancel), params, ORDER_CANCEL);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onComment(PlanOrderBean data) {
        list = data.list;
        items = new String[list.size()];
        for(int i = 0; i < list.size(); i++){
            items[i] = list.get(i).name;
        }

        // Same city-picker flow as onIssue, except that it opens the guide comment screen for the
        // chosen city's id.
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("您要评论在哪个城市为您服务的导游呢？");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();

                Intent intent = new Intent(getActivity(), SubmitGuideCommentActivity.class);
                intent.putExtra("id", list.get(i).id);
                startActivity(intent);
            }
        });
        dialog = builder.show();
    }

    private final static int ORDER_CANCEL = 2;

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent(getContext(), PlanDetailActivity.class);
        // Position is taken as an index into the adapter's data, so it relies on the adapter
        // existing once items can be clicked.
        intent.putExtra("id", adapter.getDataAt(pos).id);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * 支付回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only a payment result returned with RESULT_OK is examined; any other request code or
            // result code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Log.i("PlanOrderFragment", result);
                // Log.i throws NullPointerException on a null message, so a missing error_msg or
                // extra_msg is logged as "null".
                Log.i("PlanOrderFragment", String.valueOf(errorMsg));
                Log.i("PlanOrderFragment", String.valueOf(extraMsg));

                // An unrecognized or missing result shows no toast.
                if ("success".equals(result)) {
                    Utils.showToast("支付成功", 0);
                } else if ("fail".equals(result)) {
                    Utils.showToast("支付失败", 0);
                } else if ("cancel".equals(result)) {
                    Utils.showToast("取消支付", 0);
                } else if ("invalid".equals(result)) {
                    Utils.showToast("请先安装微信app", 0);
                }

            }
        }
    }

}
