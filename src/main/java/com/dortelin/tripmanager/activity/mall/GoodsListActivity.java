/*
 * Lists goods page by page, filtered by the type, category and search keys passed in, and offers a
 * right-hand drawer of categories that switches the filter. initViews reads the starting category,
 * starts a refresh and requests the categories. onRefresh resets page to 0 and onLoadMore advances
 * it, and both go through requestGoodsList. Replies come back to onResponse under GOODS_LIST or
 * CATS: goods go to fillData and the adapter, while fillCats turns categories into drawer rows.
 * Tapping a row sets the title and category and refreshes the list.
 */
package com.dortelin.tripmanager.activity.mall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.GoodsAdapter;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {

    private static final int GOODS_LIST = 0;
    private static final int CATS = 1;
    private GoodsAdapter adapter;
    /**
     * Zero-based page index, reset to 0 on refresh and incremented before each load-more request.
     */
    private int page;
    private XRecyclerView xRecyclerView;
    private LinearLayout llDrawer;
    /**
     * Current category filter; starts from the "id" extra and is replaced when a drawer row is
     * tapped.
     */
    private String catId;
    private DrawerLayout drawerLayout;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        initAction(R.drawable.ic_mall_list);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llDrawer = (LinearLayout) findViewById(R.id.ll_drawer);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(10));
        catId = getIntent().getExtras().getString("id");
        // The refresh reaches onRefresh, which sends the first goods request.
        xRecyclerView.refresh();
        requestCats();
    }

    private void requestCats() {
        // The category request has no parameters, not even the token.
        postData(getString(R.string.shop_category), null, CATS);
    }

    @Override
    public String getMyTitle() {
        return "商品列表";
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case GOODS_LIST:
                // Both indicators are stopped before the status check, so a failed page still ends
                // the loading state.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        // Goods replies are an object whose "content" array holds the items of the
                        // page.
                        JSONObject obj = new JSONObject(httpResult.data);
                        JSONArray array = obj.optJSONArray("content");
                        List<Goods> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Goods bean = Goods.getBean(array.optJSONObject(i));
                            mList.add(bean);
                        }
                        fillData(mList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case CATS:
                if (httpResult.status) {
                    try {
                        // The category reply, unlike the goods reply, is a bare JSON array.
                        JSONArray array = new JSONArray(httpResult.data);
                        List<Category> categories = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Category bean = Category.getBean(array.optJSONObject(i));
                            categories.add(bean);
                        }
                        fillCats(categories);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillCats(final List<Category> mList) {
        // Removing old rows first means a repeated category reply replaces the drawer rather than
        // doubling it.
        llDrawer.removeAllViews();
        int padding = Utils.dip2px(16);
        Drawable drawable = Utils.getDrawable(R.drawable.ic_arrow_right);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set once
        // to the intrinsic size, and the single instance is shared by every row.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        for (Category category : mList) {
            TextView tv = new TextView(this);
            tv.setPadding(padding, padding, padding, padding);
            tv.setClickable(true);
            tv.setBackgroundResource(R.drawable.sel_item_background);
            tv.setText(category.name);
            tv.setCompoundDrawables(null, null, drawable, null);
            // The anonymous listener needs a final variable to capture this row's category.
            final Category cat = category;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvTitle.setText(cat.name);
                    catId = cat.id;
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    // The refresh resets page to 0, so the new category loads from its first page.
                    xRecyclerView.refresh();
                }
            });
            llDrawer.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // A one-pixel divider in line_color follows every row, the last one included.
            View view = new View(this);
            view.setBackgroundColor(Utils.getColor(R.color.line_color));
            llDrawer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void fillData(List<Goods> list) {
        // The first reply creates the adapter; after that the flag is page != 0, false for a
        // refresh or category change and true for each load-more.
        if (adapter == null) {
            adapter = new GoodsAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(page != 0, list);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        page = 0;
        requestGoodsList();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Page moves forward before the request, so the first load-more asks for page 1.
        page++;
        requestGoodsList();
    }

    private void requestGoodsList() {
        HashMap<String, String> map = new HashMap<>();
        // Only page is always sent; type, categoryId and keys are added when non-empty, with
        // TextUtils.isEmpty treating null and "" alike. With page 2, category "5" and no type or
        // keys, the map is {page=2, categoryId=5}.
        map.put("page", String.valueOf(page));
        String type = getIntent().getExtras().getString("type");
        if(!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (!TextUtils.isEmpty(catId)) {
            map.put("categoryId", catId);
        }
        String keys = getIntent().getExtras().getString("keys");
        if (!TextUtils.isEmpty(keys)) {
            map.put("keys", keys);
        }
        postData(getString(R.string.shop_goods_list), map, GOODS_LIST);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_action:
                // The drawer is opened only when it is closed.
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else
            super.onBackPressed();
    }
}
