/*
 * Shows one plan order loaded from the server and lets the user act on it according to the order's
 * status. Every onResume calls requestData, which posts the plan id and the stored token.
 * onResponse routes each reply by its request code, and a successful GET_PLAN reply is parsed into
 * planOrderBean and then drawn by initData and fillData. The bottom button either opens PayDialog
 * or opens the contract screen. onOKClick posts a pay request, its reply data is handed to Pingpp,
 * and the payment outcome returns through onActivityResult, which reloads the plan on success.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.ContractActivity;
import com.dortelin.tripmanager.activity.center.SignActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.dortelin.tripmanager.views.dialog.PayDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PlanDetailActivity extends BaseActivity implements PayDialog.PayCallback {

    /**
     * Set only by a successful GET_PLAN reply. onOKClick and onClick read its id, status and
     * amount, so they depend on the plan having loaded first.
     */
    private PlanOrderBean planOrderBean;

    private LinearLayout llPlanCitys;
    private Button button;
    /**
     * Request codes passed to postData and returned as "what" in onResponse, so each reply reaches
     * its own case.
     */
    private static final int GET_PLAN = 0;
    private static final int PAY = 1;
    private static final int START = 2;
    private static final int CONFIRM = 3;

    /**
     * True when the order status is PAID, WILLDONE, DOING or DONE. fillData uses it to decide
     * whether city headers show an operation label and respond to taps.
     */
    private boolean isPaid;
    /**
     * Created and titled once, then reused. Each onAllowStart call replaces its message and
     * buttons.
     */
    private MyAlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        llPlanCitys = (LinearLayout) findViewById(R.id.ll_plancitys);
        button = (Button) findViewById(R.id.btn_operation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the guide, contract or sign-in
        // screens shows fresh statuses.
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        // This progress dialog is dismissed in the GET_PLAN case of onResponse.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("planId", getPlanId());
        map.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.tour_get_plan), map, GET_PLAN);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case GET_PLAN:
                // Every case dismisses the progress dialog first, whether the request succeeded or
                // not.
                dismissDialog();
                if (httpResult.status) {
                    try {
                        // A parse failure is only printed, and the views keep whatever they showed
                        // before.
                        planOrderBean = PlanOrderBean.getBean(new JSONObject(httpResult.data));
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case PAY:
                dismissDialog();
                if (httpResult.status) {
                    // The server's data string goes to Pingpp as is. The payment flow reports back
                    // through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(PlanDetailActivity.this, httpResult.data);
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case START:
                dismissDialog();
                // The server message is shown in both outcomes. Only success returns RESULT_OK to
                // the caller and closes this screen.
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
        }
    }

    /**
     * Maps the order status string to the controls. UNPAID shows a pay button with the amount, so
     * an amount of 200 reads as pay (200元). CONSULT shows a confirm-signature button with the
     * amount. Any other status hides the button. SUBMIT also calls initAction for tourist info,
     * whose R.id.tv_action tap onClick turns into opening TouristInfoActivity. Last, it computes
     * isPaid and rebuilds the city list.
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
        if (planOrderBean.status.equals("SUBMIT")) {
            initAction("游客信息");
        }
        isPaid = planOrderBean.status.equals("PAID")
                || planOrderBean.status.equals("WILLDONE")
                || planOrderBean.status.equals("DOING")
                || planOrderBean.status.equals("DONE");
        fillData(planOrderBean.list);
    }

    /**
     * Removes all city views before inflating them again, so repeated loads on resume do not stack
     * duplicates. If the launching intent carries plan_city_id, only the city with that id is
     * drawn. Each drawn city gets a header plus one row per plan item, added inside the same
     * block.
     */
    private void fillData(List<PlanCityBean> list) {
        llPlanCitys.removeAllViews();
        for (final PlanCityBean planCityBean : list) {
            // TextUtils.isEmpty is also true for null, so a missing plan_city_id extra shows every
            // city.
            if (TextUtils.isEmpty(getPlanCityId()) || planCityBean.id.equals(getPlanCityId())) {
                LinearLayout linearLayout = (LinearLayout) inflate(R.layout.item_plancity);
                llPlanCitys.addView(linearLayout);
                TextView tvCity = (TextView) linearLayout.findViewById(R.id.tv_city);
                final TextView tvOperation = (TextView) linearLayout.findViewById(R.id.tv_operation);
                View rlHeader = linearLayout.findViewById(R.id.rl_header);
                tvCity.setText(planCityBean.name);
                // Before payment, headers show no operation label and get no click listener.
                if (isPaid) {
                    // Captured as final for the listener. It is the status at render time, and a
                    // reload renders the list again.
                    final PlanCityBean.Status status = planCityBean.status;
                    if (status.equals(PlanCityBean.Status.UNSELECT)) {
                        tvOperation.setText("选择导游");
                    } else if (status.equals(PlanCityBean.Status.ABOUT_TO_BEGIN)) {
                        tvOperation.setText("同意开始");
                    } else if (status.equals(PlanCityBean.Status.DOING)) {
                        tvOperation.setText("进行中");
                    } else if (status.equals(PlanCityBean.Status.DONE)) {
                        tvOperation.setText("已完成");
                    }
                    // Only UNSELECT, which opens guide selection, and ABOUT_TO_BEGIN, which asks
                    // to start, act on tap. DOING and DONE are labels only.
                    rlHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPaid) {
                                if (status.equals(PlanCityBean.Status.UNSELECT)) {
                                    onChooseGuide(planCityBean.id);
                                } else if (status.equals(PlanCityBean.Status.ABOUT_TO_BEGIN)) {
                                    onAllowStart(planCityBean.id);
                                }
                            }
                        }
                    });
                    tvOperation.setVisibility(View.VISIBLE);
                } else {
                    tvOperation.setVisibility(View.GONE);
                }
                // One params object serves all item rows: full width, wrapped height, and a 1dp
                // bottom margin converted to pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = Utils.dip2px(1);
                for (final PlanCityBean.PlanItemBean bean : planCityBean.planItemList) {
                    View view = Utils.inflate(R.layout.item_share);
                    ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
                    TextView tvSpotname = (TextView) view.findViewById(R.id.tv_spot);
                    TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
                    TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
                    ImageLoader.getInstance().displayImage(bean.tourBean.image, ivCover);
                    tvSpotname.setText(bean.name);
                    tvDate.setText(bean.createDate);
                    // A latitude of -1 marks an item that has not been signed in. Any other value
                    // counts as signed.
                    boolean isSigned = bean.lat != -1;
                    tvStatus.setText(isSigned ? "已签到" : "未签到");
                    linearLayout.addView(view, params);
                    // Reads the city status when tapped. A city in DOING opens the sign-in screen
                    // for this item, and any other status opens the spot's detail page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlanCityBean.Status planCityStatus = planCityBean.status;
                            if (planCityStatus.equals(PlanCityBean.Status.DOING)) {
                                onSpotSign(bean);
                            } else {
                                onSpotBrowse(bean);
                            }
                        }
                    });
                }
            }
        }
    }

    private void onChooseGuide(String id) {
        Intent intent = new Intent(this, ChooseGuideActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Confirms before posting START with the planCityId. The START case in onResponse closes this
     * screen with RESULT_OK on success. The positive listener is replaced on every call so that it
     * posts the id that was just tapped.
     */
    public void onAllowStart(final String id) {
        if (alertDialog == null) {
            alertDialog = new MyAlertDialog(this);
            alertDialog.setTitle("提示");
        }
        alertDialog.setMessage("确定要开始这个行程么？");
        alertDialog.setNegativeButton("取消");
        alertDialog.setPositiveButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showProgressDialog("发送中");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("planCityId", id);
                map.put("token", spUtils.getVal("token", ""));
                postData(getString(R.string.uc_allow_start_tour), map, START);
            }
        });
        alertDialog.show();
    }

    private void onSpotSign(PlanCityBean.PlanItemBean bean) {
        // Passes the item's tourBean as "bean" and the plan item's own id as "id".
        Intent intent = new Intent(PlanDetailActivity.this, SignActivity.class);
        intent.putExtra("bean", bean.tourBean);
        intent.putExtra("id", bean.id);
        startActivity(intent);
    }

    private void onSpotBrowse(PlanCityBean.PlanItemBean bean) {
        Intent intent = new Intent(PlanDetailActivity.this, SpotDetailActivity.class);
        // Uses the spot id from tourBean, not the plan item id.
        intent.putExtra("id", bean.tourBean.id);
        startActivity(intent);
    }

    @Override
    public void onOKClick(String payWay) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", spUtils.getVal("token", ""));
        map.put("orderId", planOrderBean.id);
        map.put("channel", payWay);
        map.put("orderType", "TOUR");
        postData(getString(R.string.pay), map, PAY);
    }

    private PayDialog payDialog;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_operation:
                // Mirrors the labels set in initData. UNPAID opens the reused pay dialog. CONSULT
                // opens ContractActivity with the order id. Other statuses leave the button
                // hidden.
                if (planOrderBean.status.equals("UNPAID")) {
                    if (payDialog == null) {
                        payDialog = new PayDialog(this, this);
                    }
                    payDialog.setAmount(planOrderBean.amount, "0");
                    payDialog.show();
                } else if (planOrderBean.status.equals("CONSULT")) {
                    Intent intent = new Intent(this, ContractActivity.class);
                    intent.putExtra("id", planOrderBean.id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_action:
                Intent intent = new Intent(this, TouristInfoActivity.class);
                intent.putExtra("id", getPlanId());
                startActivity(intent);
                break;
        }
    }

    private String getPlanId() {
        // Requires the launching intent to carry extras with the plan "id". Both requestData and
        // the tourist-info action use it.
        return getIntent().getExtras().getString("id");
    }

    private String getPlanCityId() {
        return getIntent().getExtras().getString("plan_city_id");
    }

    @Override
    public String getMyTitle() {
        return "订单详情";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                Log.i("PlanOrderFragment", result);
                Log.i("PlanOrderFragment", String.valueOf(errorMsg));
                Log.i("PlanOrderFragment", String.valueOf(extraMsg));
                // Success reloads the plan so the status, button and paid-only city actions
                // update. Fail, cancel and invalid each show their own toast, and any other result
                // shows nothing.
                if ("success".equals(result)) {
                    requestData();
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
