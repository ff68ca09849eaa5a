/*
 * Runs checkout for cart items whose ids arrive as a comma-separated "ids" extra. On start it
 * posts those ids to build a bill and, at the same time, loads the user's addresses to preselect
 * one. Replies come back through onResponse, keyed by request code. Paying is a chain: the pay
 * button first shows a channel popup, commit saves the order, the saved order id is posted to the
 * pay endpoint, and that reply goes to Pingpp.createPayment. billId comes from the bill reply and
 * addressId from the address reply or the address picker; commit sends both.
 */
package com.dortelin.tripmanager.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.AddressManageActivity;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.bean.CartBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {
    private LinearLayout llGoods;
    private TextView tvChooseAddress;
    private View rlAddress;
    private TextView tvAddress, tvDefault, tvReceiver, tvPhone;
    private TextView tvAMount, tvAmountSave;
    private View parentView;
    private PopupWindow popupWindow;
    /**
     * cbAlipay and cbWechat are assigned only when the pay popup is first built, so they stay null
     * until showPayWindow has run; onClick checks popupWindow first for that reason.
     */
    private CheckBox cbUsePoint, cbAlipay, cbWechat;

    /**
     * Id of the bill created by the clearing request; it is sent back when the order is saved.
     */
    private String billId;
    /**
     * Id of the chosen shipping address; it stays empty until fillAddress runs, and commit checks
     * it before saving.
     */
    private String addressId;

    /**
     * Request codes passed to postData and matched in onResponse.
     */
    private static final int SAVE_ORDER = 0, PAY = 1, CLEAR = 2, ADDRESS = 3;
    /**
     * Request code for the address picker result handled in onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 10010;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        llGoods = (LinearLayout) findViewById(R.id.ll_goods);
        parentView = findViewById(R.id.ll_root);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvReceiver = (TextView) findViewById(R.id.tv_receiver);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvDefault = (TextView) findViewById(R.id.tv_default);
        cbUsePoint = (CheckBox) findViewById(R.id.cb_usepoint);
        tvAmountSave = (TextView) findViewById(R.id.tv_amount_save);
        tvAMount = (TextView) findViewById(R.id.tv_amount);
        tvChooseAddress = (TextView) findViewById(R.id.tv_choose_address);
        rlAddress = findViewById(R.id.rl_address);
        // The launching intent must carry an "ids" extra; clear splits it on commas.
        clear(getIntent().getExtras().getString("ids"));
        HashMap<String, String> params = new HashMap<>();
        // The address list is requested with the stored token alongside the clearing request; the
        // two replies are independent.
        params.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.uc_addr_list), params, ADDRESS);
    }

    /**
     * Rebuilds the item list from the bill. A 1-pixel #ebebeb divider with 15dp side margins
     * follows each row, and the last one is removed, so n rows give 2n - 1 children.
     */
    private void fillGoods(List<CartBean> dataList) {
        llGoods.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.rightMargin = Utils.dip2px(15);
        params.leftMargin = Utils.dip2px(15);
        for (CartBean cartBean : dataList) {
            View view = inflate(R.layout.item_purchase);
            ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            TextView tvName = (TextView) view.findViewById(R.id.tv_goods_name);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_goods_desc);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_price_now);
            TextView tvPriceBefore = (TextView) view.findViewById(R.id.tv_price_before);
            TextView tvPurchaseNum = (TextView) view.findViewById(R.id.tv_purchase_num);
            ImageLoader.getInstance().displayImage(cartBean.goods.productImages, ivCover);
            tvName.setText(cartBean.goods.name);
            tvDesc.setText(cartBean.goods.introduction);
            tvPrice.setText("￥" + cartBean.goods.price);
            tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPriceBefore.setText("￥" + cartBean.goods.marketPrice);
            tvPurchaseNum.setText("x" + cartBean.quantity);
            llGoods.addView(view);
            View line = new View(this);
            line.setBackgroundColor(Color.parseColor("#ebebeb"));
            llGoods.addView(line, params);
        }
        // drop the divider after the last item
        if (llGoods.getChildCount() > 0) {
            llGoods.removeViewAt(llGoods.getChildCount() - 1);
        }
    }

    @Override
    public String getMyTitle() {
        return "结算中心";
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Opens the address manager in choosing mode; the picked address comes back through
            // onActivityResult under REQUEST_ADDRESS.
            case R.id.ll_address:
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.putExtra("is_chosen", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.btn_pay:
                // The first tap only builds and shows the channel popup. Later taps commit if a
                // channel is checked; otherwise they reopen the popup, or show a toast asking for
                // a payment method if the popup is already showing.
                if (popupWindow == null) {
                    showPayWindow();
                } else {
                    if (cbWechat.isChecked() || cbAlipay.isChecked()) {
                        commit();
                    } else {
                        if (!popupWindow.isShowing()) {
                            showPayWindow();
                        } else {
                            Utils.showToast("请选择支付方式", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void commit() {
        // No order is saved without an address; billId is sent as it stands.
        if (TextUtils.isEmpty(addressId)) {
            Utils.showToast("请选择收货地址", Toast.LENGTH_SHORT);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("billId", billId);
            params.put("token", spUtils.getVal("token", ""));
            params.put("addressId", addressId);
            // The point flag is sent as the string "true" or "false".
            params.put("usePoint", String.valueOf(cbUsePoint.isChecked()));
            // The dialog shown here is dismissed in the SAVE_ORDER reply, or in the PAY reply if
            // the order saves.
            showProgressDialog();
            postData(getString(R.string.shop_save_order), params, SAVE_ORDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pingpp payment result: its pay_result, error_msg and extra_msg extras are only logged,
        // and the screen changes nothing else.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                Log.i("PurchaseActivity", result);
                Log.i("PurchaseActivity", String.valueOf(errorMsg));
                Log.i("PurchaseActivity", String.valueOf(extraMsg));
            }
        }
        switch (requestCode) {
            // Only RESULT_OK with an "address" extra updates the shown address and addressId.
            case REQUEST_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    Address address = (Address) data.getSerializableExtra("address");
                    fillAddress(address);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the choose-address prompt for the address block, joins province, city, district and
     * street with no separators, and records the id that commit will send.
     */
    private void fillAddress(Address address) {
        rlAddress.setVisibility(View.VISIBLE);
        tvChooseAddress.setVisibility(View.GONE);
        tvPhone.setText(address.phone);
        tvReceiver.setText(address.name);
        tvAddress.setText(address.province + address.city + address.district + address.street);
        tvDefault.setVisibility(address.isDefault ? View.VISIBLE : View.GONE);
        addressId = address.id;
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case SAVE_ORDER:
                dismissDialog();
                if (result.status) {
                    try {
                        JSONObject object = new JSONObject(result.data);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", spUtils.getVal("token", ""));
                        params.put("orderId", object.optString("id"));
                        // The channel is "wx" when cbWechat is checked and "alipay" otherwise;
                        // commit only runs when one of the two boxes is checked.
                        params.put("channel", cbWechat.isChecked() ? "wx" : "alipay");
                        params.put("orderType", "SHOP");
                        // Pays the saved order id as a SHOP order; the reply is handled under PAY.
                        postData(getString(R.string.pay), params, PAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
            case PAY:
                dismissDialog();
                if (result.status) {
                    // Passes the pay reply body to Pingpp unchanged; the outcome returns in
                    // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(this, result.data);
                } else {
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
            case CLEAR:
                dismissDialog();
                if (result.status) {
                    try {
                        JSONObject object = new JSONObject(result.data);
                        // The bill reply carries its items under billItems, along with the bill
                        // id, amount and discount shown in the footer.
                        JSONArray array = object.optJSONArray("billItems");
                        List<CartBean> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            dataList.add(CartBean.getBean(array.optJSONObject(i)));
                        }
                        fillGoods(dataList);
                        // Stored for the later order save in commit.
                        billId = object.optString("id");
                        tvAMount.setText("￥" + object.optString("amount"));
                        tvAmountSave.setText("(已省￥" + object.optString("discount") +")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADDRESS:
                if (result.status) {
                    try {
                        JSONArray array = new JSONArray(result.data);
                        // With no address, the choose prompt shows. A single address is used
                        // whether or not it is the default. With several, the first default one is
                        // used; if none is the default, nothing is filled and addressId stays
                        // empty.
                        if (array.length() == 0) {
                            rlAddress.setVisibility(View.GONE);
                            tvChooseAddress.setVisibility(View.VISIBLE);
                        } else if (array.length() == 1) {
                            Address address = Address.getAddress(array.optJSONObject(0));
                            fillAddress(address);
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                Address address = Address.getAddress(array.optJSONObject(i));
                                if (address.isDefault) {
                                    fillAddress(address);
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Builds the popup once and reuses it. Tapping a row checks its box, clears the other box and
     * closes the popup, so at most one channel is checked at a time.
     */
    public void showPayWindow() {
        if (popupWindow == null) {
            View view = View.inflate(this, R.layout.popup_pay, null);
            // The last argument makes the popup focusable.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            cbAlipay = (CheckBox) view.findViewById(R.id.cb_alipay);
            cbWechat = (CheckBox) view.findViewById(R.id.cb_wechat);
            view.findViewById(R.id.rl_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cbWechat.setChecked(true);
                    cbAlipay.setChecked(false);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.rl_alipay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cbWechat.setChecked(false);
                    cbAlipay.setChecked(true);
                    popupWindow.dismiss();
                }
            });
        }
        // Shown at the bottom of the root view, raised by 96dp.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, Utils.dip2px(96));
    }

    /**
     * Posts each cart id as an indexed field, so ids "5,9" become cartItems[0].id=5 and
     * cartItems[1].id=9, along with the token; the reply builds the bill under CLEAR.
     */
    private void clear(String ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        String[] array = ids.split(",");
        for (int i = 0; i < array.length; i++) {
            params.put("cartItems[" + i + "].id", array[i]);
        }
        showProgressDialog();
        postData(getString(R.string.shop_clearing), params, CLEAR);
    }
}
