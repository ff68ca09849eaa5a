/*
 * Shows the signed-in user's shopping cart, lets each row be removed or have its quantity changed,
 * and sends all rows to checkout. Every request is posted with the stored token and a request
 * code, and onResponse switches on that code. Deletions and quantity changes end by refreshing the
 * recycler view, which reloads the cart and recomputes the totals in fillData. Checkout joins the
 * adapter's row ids into a comma list, and clear expands that list into indexed form fields. A
 * successful checkout reply opens BalanceActivity with the server's raw data.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.CartAdapter;
import com.dortelin.tripmanager.bean.CartBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.holder.CartHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CartActivity extends BaseActivity implements CartHolder.CartCallback {

    /**
     * Request codes passed to postData and handed back as the what argument of onResponse; each
     * value must stay distinct within this activity.
     */
    private static final int CART = 0;
    private static final int DEL = 1;
    private static final int CLEAR = 2;
    private static final int INCREASE = 3;
    private static final int REDUCE = 4;

    private TextView tvAmount;
    private TextView tvAmountSave;
    private XRecyclerView xRecyclerView;
    private CartAdapter adapter;
    private String json;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvAmountSave = (TextView) findViewById(R.id.tv_amount_save);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the cart current after returning from screens that add
        // goods to it.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.shop_cart_list), map, CART);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case CART:
                // Both loading indicators are stopped before the status check, so they end even
                // when the request fails or the reply cannot be parsed.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (httpResult.status) {
                    try {
                        // The reply data is a JSON array with one object per cart row; if parsing
                        // throws, the list and totals stay as they were.
                        JSONArray array = new JSONArray(httpResult.data);
                        List<CartBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            CartBean bean = CartBean.getBean(array.optJSONObject(i));
                            list.add(bean);
                        }
                        fillData(list);
                        json = array.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DEL:
                dismissDialog();
                if (httpResult.status) {
                    xRecyclerView.refresh();
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case CLEAR:
                dismissDialog();
                if (httpResult.status) {
                    // Only a successful checkout continues; a failure just closes the progress
                    // dialog without a message.
                    Intent intent = new Intent(this, BalanceActivity.class);
                    intent.putExtra("data", httpResult.data);
                    startActivity(intent);
                }
                break;
            case INCREASE:
            // Quantity changes reload the cart and show the server message whether they succeed or
            // not.
            case REDUCE:
                dismissDialog();
                xRecyclerView.refresh();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
        }
    }

    private void fillData(List<CartBean> list) {
        if (adapter == null) {
            adapter = new CartAdapter(this, list, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The cart is one unpaged list, so the adapter always gets false here, the value
            // GoodsListActivity passes for its first page.
            adapter.refresh(false, list);
        }
        double amount = 0;
        double amountSave = 0;
        // Totals are summed over every row, and a row without goods adds nothing; for example
        // price 12.5, market price 15 and quantity 2 give 25.00 to pay and 5.00 saved.
        for (CartBean bean : list) {
            amount += bean.goods == null ? 0 : bean.goods.price * bean.quantity;
            amountSave += bean.goods == null ? 0 : (bean.goods.marketPrice - bean.goods.price) * bean.quantity;
        }
        // Both totals are shown with two decimals; the saved amount is wrapped in a "saved" label.
        tvAmountSave.setText("（已省￥" + String.format("%.2f", amountSave) + "）");
        tvAmount.setText("￥" + String.format("%.2f", amount));
    }

    @Override
    public String getMyTitle() {
        return "购物车";
    }

    @Override
    public void onDel(String id) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        map.put("cartItemId", id);
        postData(getString(R.string.shop_del_cart), map, DEL);
    }

    @Override
    public void onIncrease(String id) {
        showProgressDialog("增加数量");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        // The callback id is sent as goodsId to the same add endpoint the detail screens use,
        // whereas onDel and onReduce send their id as cartItemId.
        map.put("goodsId", id);
        postData(getString(R.string.shop_cart_add), map, INCREASE);
    }

    @Override
    public void onReduce(String id) {
        showProgressDialog("减少数量");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        map.put("cartItemId", id);
        postData(getString(R.string.shop_cart_sub), map, REDUCE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay:
                // An empty or not yet loaded cart makes the pay button do nothing.
                if (adapter == null || adapter.getItemCount() == 0) {
                    break;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    CartBean cartBean = adapter.getItem(i);
                    // Every id is followed by a comma, so two rows "a" and "b" build "a,b,".
                    sb.append(cartBean.id).append(",");
                }
                clear(sb.toString());
                break;
        }
    }

    private void clear(String ids) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        // String.split drops trailing empty strings, so "a,b," yields two ids and no empty last
        // field.
        String[] array = ids.split(",");
        for (int i = 0; i < array.length; i++) {
            // Ids become indexed fields, giving cartItems[0].id=a and cartItems[1].id=b in the
            // example above.
            String key = "cartItems["+i+"].id";
            map.put(key, array[i]);
        }
        showProgressDialog();
        postData(getString(R.string.shop_clearing), map, CLEAR);
    }
}
