/*
 * Lists shop orders filtered by the status string given to newInstance. It fetches pages through
 * BaseFragment's postData and turns the content array of each response into GoodsOrderBean rows.
 * Order actions from the list arrive through GoodsOrderCallback: pay, issue, comment and logistics
 * open other activities, while cancel, refund and confirm ask for confirmation and then post a
 * request. Each request carries one of the what codes below. onResponse uses that code either to
 * fill the list or, for an action, to close the progress dialog and then reload on success or
 * toast the server message.
 */
package com.dortelin.tripmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.center.GoodsIssueActivity;
import com.dortelin.tripmanager.activity.center.SubmitCommentActivity;
import com.dortelin.tripmanager.activity.mall.BalanceActivity;
import com.dortelin.tripmanager.activity.mall.HtmlActivity;
import com.dortelin.tripmanager.adapter.recycler.GoodsOrderAdapter;
import com.dortelin.tripmanager.bean.GoodsOrderBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.holder.GoodsOrderHolder;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderFragment extends BaseFragment implements GoodsOrderHolder.GoodsOrderCallback {
    private XRecyclerView xRecyclerView;
    private GoodsOrderAdapter adapter;
    /**
     * These request codes are passed as what to postData and handed back to onResponse to route
     * each reply.
     */
    private static final int ORDER_LIST = 0;
    private static final int ORDER_CANCEL = 1;
    private static final int ORDER_RECEIVED = 2;
    private static final int ORDER_REFUND = 3;

    /**
     * status may hold several values separated by commas; it is split each time a page is
     * requested.
     */
    public static GoodsOrderFragment newInstance(String status) {
        GoodsOrderFragment fragment = new GoodsOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.layout_recyclerview, null);
            initViews();
        }
        // This refreshes only when nothing is shown yet, so a cached view that already has rows is
        // not reloaded here.
        if (adapter == null || adapter.getItemCount() == 0)
            xRecyclerView.refresh();
        return rootView;
    }

    private void initViews() {
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(getContext()), Utils.dip2px(10));
    }

    @Override
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(getPage()));
        params.put("token", getSpUtils().getVal("token", ""));
        // Comma-separated statuses are sent as indexed parameters
        String status = getArguments().getString("status");
        if (!TextUtils.isEmpty(status)) {
            // For example, status "1,3" adds statuses[0]=1 and statuses[1]=3; a null or empty
            // status adds no status filter.
            String[] split = status.split(",");
            for (int j = 0; j < split.length; j++) {
                String s = split[j];
                params.put("statuses[" + j + "]", s);
            }
        }
        // params has page but no size, so postData adds size=20.
        postData(getString(R.string.order), params, ORDER_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 every time the fragment resumes, including on return from activities
        // started here; on first show this follows the refresh in onCreateView.
        xRecyclerView.refresh();
    }

    @Override
    public void onResponse(int what, HttpResult data) {
        super.onResponse(what, data);
        switch (what) {
            case ORDER_LIST:
                // Both loading indicators are stopped before the status check, so a failed page
                // does not leave them running.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (data.status) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.data);
                        JSONArray content = jsonObject.optJSONArray("content");
                        List<GoodsOrderBean> list = new ArrayList<>();
                        for (int i = 0; i < content.length(); i++) {
                            list.add(GoodsOrderBean.getBean(content.optJSONObject(i)));
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        // JSON errors are only logged, leaving the rows already shown as they
                        // were.
                        e.printStackTrace();
                    }
                }
                break;
            case ORDER_CANCEL:
            case ORDER_RECEIVED:
            case ORDER_REFUND:
                // The dialog is dismissed whatever the outcome; success reloads from the first
                // page, and failure shows the server's message.
                dismissDialog();
                if (data.status) {
                    xRecyclerView.refresh();
                } else {
                    Utils.showToast(data.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * The first result creates the adapter, replacing the LoadingAdapter set by initRecyclerView.
     * Later results go to refresh with a flag that is true for any page after 0.
     */
    private void fillData(List<GoodsOrderBean> list) {
        if (adapter == null) {
            adapter = new GoodsOrderAdapter(getActivity(), list, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(getPage() != 0, list);
        }
    }

    @Override
    public void onPay(GoodsOrderBean bean) {
        Intent intent = new Intent(getActivity(), BalanceActivity.class);
        // The bean's raw JSON is passed with index 1 for BalanceActivity to read.
        intent.putExtra("order_data", bean.json);
        intent.putExtra("index", 1);
        startActivity(intent);
    }

    @Override
    public void onIssue(String orderId) {
        Intent intent = new Intent(getActivity(), GoodsIssueActivity.class);
        intent.putExtra("id", orderId);
        startActivity(intent);
    }

    /**
     * One dialog is shared by cancel, refund and confirm. Each call resets the title, message and
     * both buttons before showing it, so the positive button acts on the latest order id.
     */
    private MyAlertDialog alertDialog;

    @Override
    public void onCancel(final String id) {
        if (alertDialog == null)
            alertDialog = new MyAlertDialog(getActivity());
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定要取消这个订单么？");
        alertDialog.setNegativeButton("再想想");
        alertDialog.setPositiveButton("是的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The progress dialog opened here is closed in onResponse under ORDER_CANCEL.
                showProgressDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getSpUtils().getVal("token", ""));
                params.put("orderId", id);
                postData(getString(R.string.shop_order_cancel), params, ORDER_CANCEL);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onCheckLogitics(String id) {
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        intent.putExtra("title", "物流信息");
        // HtmlActivity sends the token of this app's own server in a request header
        String url = HttpHelper.getBaseUrl() + "shop/getOrderTraces?orderId=" + id;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onComment(String id) {
        Intent intent = new Intent(getActivity(), SubmitCommentActivity.class);
        intent.putExtra("score_key", "serviceScore");
        intent.putExtra("orderId", id);
        intent.putExtra("url", getString(R.string.shop_add_comment));
        startActivity(intent);
    }

    @Override
    public void onRefund(final String id) {
        if (alertDialog == null)
            alertDialog = new MyAlertDialog(getActivity());
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定要申请退款么？");
        alertDialog.setNegativeButton("再想想");
        alertDialog.setPositiveButton("是的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closed in onResponse under ORDER_REFUND, like the cancel flow.
                showProgressDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getSpUtils().getVal("token", ""));
                params.put("orderId", id);
                postData(getString(R.string.shop_order_refund), params, ORDER_REFUND);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onConfirm(final String id) {
        if (alertDialog == null)
            alertDialog = new MyAlertDialog(getActivity());
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定已经收到货了么？");
        alertDialog.setNegativeButton("再看看");
        alertDialog.setPositiveButton("是的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closed in onResponse under ORDER_RECEIVED once the server replies.
                showProgressDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getSpUtils().getVal("token", ""));
                params.put("orderId", id);
                postData(getString(R.string.shop_order_received), params, ORDER_RECEIVED);
            }
        });
        alertDialog.show();
    }
}
