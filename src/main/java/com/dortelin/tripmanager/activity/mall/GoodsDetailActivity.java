/*
 * Fetches one goods item by the "id" extra and shows its name, introduction, cover image, current
 * price and struck-through market price. initViews sizes the header and posts the detail request
 * through the params map inherited from the base class. onResponse parses the reply into Goods and
 * passes it to fillData. The buttons open the cart, add this goods to the cart without a quantity,
 * or open PurchaseActivity.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {

    private static final int ADD_TO_CART = 1;
    private static final int GOODS_DETAIL = 0;
    private ImageView ivCover;
    private RelativeLayout rlHeader;
    private TextView tvPriceBefore;
    private TextView tvDesc;
    private TextView tvName;
    private TextView tvPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        sink();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPriceBefore = (TextView) findViewById(R.id.tv_price_before);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        // The header takes 1.3 quarters of the display height; for a height of 1920 this gives
        // 1920 / 4 * 1.3 = 624 pixels.
        int height = (int) (Utils.getDisplay().getHeight() / 4 * 1.3);
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlHeader.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        showProgressDialog();
        // The detail request carries only goodsId, without the token.
        params.put("goodsId", getIntent().getStringExtra("id"));
        postData(getString(R.string.shop_goods_info), params, GOODS_DETAIL);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case GOODS_DETAIL:
                dismissDialog();
                if (httpResult.status) {
                    try {
                        // The reply data is a single JSON object; a parse failure leaves the views
                        // unfilled.
                        JSONObject obj = new JSONObject(httpResult.data);
                        Goods bean = Goods.getBean(obj);
                        fillData(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_TO_CART:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
        }
    }

    private void fillData(Goods goods) {
        tvName.setText(goods.name);
        tvDesc.setText(goods.introduction);
        ImageLoader.getInstance().displayImage(goods.productImages, ivCover, MyApplication.getOptions());
        // Prices are concatenated without formatting, unlike the two-decimal totals of the cart.
        tvPrice.setText("￥"+goods.price);
        // The strike-through marks the market price as the former price beside the current one.
        tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPriceBefore.setText("￥"+goods.marketPrice);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.btn_addtocart:
                addToCart();
                break;
            case R.id.btn_purchase:
                // PurchaseActivity is started without the goods id.
                startActivity(new Intent(this, PurchaseActivity.class));
                break;
        }
    }

    private void addToCart() {
        // Clearing first removes whatever the detail request left in the shared map; then token
        // and goodsId are set, and no quantity is sent.
        params.clear();
        params.put("token", spUtils.getVal("token", ""));
        params.put("goodsId", getIntent().getStringExtra("id"));
        showProgressDialog("加入购物车");
        postData(getString(R.string.shop_cart_add), params, ADD_TO_CART);
    }
}
