/*
 * Runs the first checkout step. It parses the bill JSON from the intent extra "data" into goods
 * rows and price labels, then requests the user's address list and shows one address. The shown
 * address is also written back into the activity's intent. The user can swap the address through
 * an activity result, or choose in a dialog whether to spend points. Committing saves the order.
 * On success the order JSON goes into the intent as "order_data" and the activity's action view is
 * clicked to move on, which is where BalanceStep2Fragment reads it.
 */
package com.dortelin.tripmanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.mall.BalanceActivity;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.bean.CartBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceStep1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request tags passed to postData and matched in onResponse.
     */
    private static final int ADDRESS = 0;
    private static final int SAVE_ORDER = 1;
    private View rootView;
    private View vNoAddr, vAddr;
    private Button btnNext;
    private LinearLayout llGoods;
    private TextView tvAddress;
    private TextView tvReceiver;
    private TextView tvPhone;
    private TextView tvDefault;
    private SingleChoiceDialog singleChoiceDialog;
    private TextView tvPoint;
    private TextView tvAmountSave;
    private TextView tvAMount;
    private TextView tvDeliveryFee;
    private TextView tvDeliveryDesc;
    /**
     * The bill id from the parsed JSON, sent with the order on commit.
     */
    private String billId;
    private SPUtils spUtils;
    /**
     * Set only by fillAddress; commit refuses to post while it is empty.
     */
    private String addressId;

    /**
     * Stays false until the points dialog picks its first item.
     */
    private boolean usePoint = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_balance_step1);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        spUtils = SPUtils.getInstance(getContext());
        vNoAddr = rootView.findViewById(R.id.ll_no_address);
        vAddr = rootView.findViewById(R.id.ll_address);
        btnNext = (Button) rootView.findViewById(R.id.btn_next);
        llGoods = (LinearLayout) rootView.findViewById(R.id.ll_goods);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        tvReceiver = (TextView) rootView.findViewById(R.id.tv_receiver);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        tvDefault = (TextView) rootView.findViewById(R.id.tv_default);
        tvAmountSave = (TextView) rootView.findViewById(R.id.tv_save);
        tvAMount = (TextView) rootView.findViewById(R.id.tv_amount);
        tvDeliveryFee = (TextView) rootView.findViewById(R.id.tv_delivery_fee);
        tvDeliveryDesc = (TextView) rootView.findViewById(R.id.tv_delivery_desc);
        tvPoint = (TextView) rootView.findViewById(R.id.tv_point);

        btnNext.setOnClickListener(this);
        rootView.findViewById(R.id.rl_point).setOnClickListener(this);

        try {
            // If this parse fails, the rest of the block is skipped and billId stays null, but
            // requestAddr below still runs.
            JSONObject jo = new JSONObject(getActivity().getIntent().getExtras().getString("data"));

            JSONArray array = jo.optJSONArray("billItems");
            List<CartBean> carts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                CartBean cart = CartBean.getBean(array.optJSONObject(i));
                carts.add(cart);
            }
            fillGoods(carts);

            billId = jo.optString("id");
            // optString yields an empty string for a missing key, so a label would show just its
            // fixed text, e.g. "￥".
            tvAMount.setText("￥" + jo.optString("amount"));
            tvAmountSave.setText("(已省￥" + jo.optString("discount") + ")");
            tvDeliveryFee.setText("快递：￥" + jo.optString("freight"));
            tvDeliveryDesc.setText("满" + jo.optString("freightFree") + "元包邮，已减免");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAddr();
    }

    private void requestAddr() {
        showProgressDialog();
        HashMap<String, String> hashMap = new HashMap<>();
        // The login token comes from shared preferences, with "" when none is stored.
        hashMap.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.uc_addr_list), hashMap, ADDRESS);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case ADDRESS:
                // Pairs with showProgressDialog in requestAddr; a failed status leaves the address
                // area as it was.
                dismissDialog();
                if (result.status) {
                    try {
                        JSONArray array = new JSONArray(result.data);
                        // Zero addresses shows the empty panel, and a single address is shown
                        // whether or not it is the default. With several, the first marked default
                        // is shown. If none is marked, nothing is filled and addressId stays
                        // empty, so commit asks for an address.
                        if (array.length() == 0) {
                            vAddr.setVisibility(View.GONE);
                            vNoAddr.setVisibility(View.VISIBLE);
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

            case SAVE_ORDER:
                dismissDialog();
                if (result.status) {
                    try {
                        JSONObject jo = new JSONObject(result.data);
                        // The order JSON must be in the intent before the click, because the next
                        // step reads "order_data" from it.
                        getActivity().getIntent().putExtra("order_data", jo.toString());
                        // Advances through the host activity's action view rather than any call in
                        // this fragment.
                        getActivity().findViewById(R.id.imb_action).performClick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the server's message is shown and the user stays on this step.
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void fillGoods(List<CartBean> carts) {
        // Clears old rows so repeated calls do not duplicate goods. One item_purchase row is
        // inflated per cart entry, and all rows share the layout params with a 1dp top gap.
        llGoods.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.dip2px(1);
        for (CartBean cart : carts) {
            View itemView = inflate(R.layout.item_purchase);
            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            TextView tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            TextView tvGoodsDesc = (TextView) itemView.findViewById(R.id.tv_goods_desc);
            TextView tvPriceNow = (TextView) itemView.findViewById(R.id.tv_price_now);
            TextView tvPriceBefore = (TextView) itemView.findViewById(R.id.tv_price_before);
            TextView tvNum = (TextView) itemView.findViewById(R.id.tv_purchase_num);

            ImageLoader.getInstance().displayImage(cart.goods.thumbnail, ivCover);
            tvGoodsName.setText(cart.goods.name);
            tvGoodsDesc.setText(cart.goods.introduction);
            tvPriceNow.setText("￥" + cart.goods.price);
            // The market price is struck through to contrast with the current price.
            tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPriceBefore.setText("￥" + cart.goods.marketPrice);
            tvNum.setText("x" + cart.quantity);

            llGoods.addView(itemView, layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BalanceActivity.REQUEST_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen Address as a serializable extra "address".
                    Address address = (Address) data.getSerializableExtra("address");
                    fillAddress(address);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fillAddress(Address address) {
        // The intent extra lets later steps or the activity read the chosen address; addressId
        // below is what commit sends.
        getActivity().getIntent().putExtra("address", address);
        vAddr.setVisibility(View.VISIBLE);
        vNoAddr.setVisibility(View.GONE);

        tvPhone.setText(address.phone);
        tvReceiver.setText(address.name);
        // The parts are joined without separators.
        tvAddress.setText(address.province + address.city + address.district + address.street);
        tvDefault.setVisibility(address.isDefault ? View.VISIBLE : View.GONE);

        addressId = address.id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                commit();
                break;

            case R.id.rl_point:
                // The dialog is created once and reused. Position 0 means spend points and any
                // other position means not, and the label shows the chosen text.
                if (singleChoiceDialog == null) {
                    singleChoiceDialog = new SingleChoiceDialog(getContext());
                    singleChoiceDialog.setItems(Utils.getStringArray(R.array.point_choice));
                    singleChoiceDialog.setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String value) {
                            usePoint = position == 0;
                            tvPoint.setText(value);
                        }
                    });
                }

                singleChoiceDialog.show();
                break;
        }
    }

    private void commit() {
        // Without an address only a toast is shown and no request is made.
        if (TextUtils.isEmpty(addressId)) {
            Utils.showToast("请选择收货地址", Toast.LENGTH_SHORT);
        } else {
            HashMap<String, String> commitParams = new HashMap<>();
            commitParams.put("billId", billId);
            commitParams.put("token", spUtils.getVal("token", ""));
            commitParams.put("addressId", addressId);
            // Sent as the text "true" or "false".
            commitParams.put("usePoint", String.valueOf(usePoint));

            showProgressDialog();
            postData(getString(R.string.shop_save_order), commitParams, SAVE_ORDER);
        }
    }
}
