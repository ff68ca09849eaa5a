/*
 * Runs the payment step of checkout. It reads the saved order from the intent extra "order_data"
 * and shows receiver, address, order number and amount. Two rows switch between Alipay and WeChat.
 * Pay posts the order id and channel, then hands the server's reply to Pingpp.createPayment. The
 * result comes back through onActivityResult and is turned into a dialog or a toast.
 */
package com.dortelin.tripmanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.OrderActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceStep2Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag for the pay request, matched in onResponse.
     */
    private static final int PAY = 0;
    private View rootView;
    private RadioButton rbAlipay;
    private RadioButton rbWechat;
    private Button btnPay;
    private TextView tvAddress;
    private TextView tvReceiver;
    private TextView tvPhone;
    private TextView tvNo;
    private SPUtils spUtils;
    private TextView tvAmount;
    private TextView tvSave;
    /**
     * Created on the first successful payment and reused on later ones.
     */
    private MyAlertDialog dialog;
    /**
     * The order's "id" from the JSON, sent when paying.
     */
    private String orderId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_balance_step2);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        spUtils = SPUtils.getInstance(getContext());
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        tvReceiver = (TextView) rootView.findViewById(R.id.tv_receiver);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        tvNo = (TextView) rootView.findViewById(R.id.tv_no);

        rbAlipay = (RadioButton) rootView.findViewById(R.id.rb_alipay);
        rbWechat = (RadioButton) rootView.findViewById(R.id.rb_wechat);
        btnPay = (Button) rootView.findViewById(R.id.btn_pay);
        tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        tvSave = (TextView) rootView.findViewById(R.id.tv_save);

        btnPay.setOnClickListener(this);
        rootView.findViewById(R.id.rl_alipay).setOnClickListener(this);
        // Each row checks its own radio button and clears the other.
        rootView.findViewById(R.id.rl_wechat).setOnClickListener(this);

        try {
            JSONObject jo = new JSONObject(getActivity().getIntent().getExtras().getString("order_data"));
            orderId = jo.optString("id");
            tvPhone.setText(jo.optString("phone"));
            tvReceiver.setText(jo.optString("consignee"));
            tvAddress.setText(jo.optString("address"));
            // append keeps the label's existing text as a prefix; this runs only once because
            // initViews runs once per rootView.
            tvNo.append(jo.optString("orderNo"));
            tvAmount.setText("￥" + jo.optString("amount"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case PAY:
                dismissDialog();
                if (result.status) {
                    // The server's data is passed to Pingpp as the payment payload. The fragment
                    // is passed so the result returns to this fragment's onActivityResult under
                    // REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(this, result.data);
                } else {
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                showProgressDialog();
                HashMap<String, String> payParams = new HashMap<>();
                payParams.put("token", spUtils.getVal("token", ""));
                payParams.put("orderId", orderId);
                // "wx" only when WeChat is checked; otherwise, including when neither is checked,
                // "alipay".
                payParams.put("channel", rbWechat.isChecked() ? "wx" : "alipay");
                payParams.put("orderType", "SHOP");
                postData(getString(R.string.pay), payParams, PAY);
                break;

            case R.id.rl_alipay:
                rbWechat.setChecked(false);
                rbAlipay.setChecked(true);
                break;

            case R.id.rl_wechat:
                rbWechat.setChecked(true);
                rbAlipay.setChecked(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request with RESULT_OK is handled; other request codes and result codes
        // do nothing here.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 微信客户端未安装
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Log.i("PurchaseActivity", String.valueOf(result));
                Log.i("PurchaseActivity", String.valueOf(errorMsg));
                Log.i("PurchaseActivity", String.valueOf(extraMsg));

                // Any pay_result other than the four listed values is ignored.
                if ("success".equals(result)) {
                    if (dialog == null) {
                        dialog = new MyAlertDialog(getContext());
                        // Not cancelable, so the user must pick one of the two buttons.
                        dialog.setCancelable(false);
                        dialog.setTitle("提示");
                        dialog.setMessage("支付成功，可在我的订单页面查看");
                        dialog.setNegativeButton("查看订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), OrderActivity.class));
                                // Finishing keeps Back from returning to checkout.
                                getActivity().finish();
                            }
                        });
                        dialog.setPositiveButton("回到首页", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                // CLEAR_TOP finishes the activities above an existing MainActivity
                                // in the task, including this checkout screen when MainActivity is
                                // below it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                    }

                    dialog.show();
                } else if ("fail".equals(result)) {
                    Utils.showToast("支付失败", Toast.LENGTH_SHORT);
                } else if ("cancel".equals(result)) {
                    Utils.showToast("取消支付", Toast.LENGTH_SHORT);
                } else if ("invalid".equals(result)) {
                    Utils.showToast("请先安装微信app", Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
