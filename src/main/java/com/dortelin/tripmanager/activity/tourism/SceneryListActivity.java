/*
 * Lists scenic spots for one category in the current city, and keeps a right-side drawer of
 * categories for switching. The starting category and title come from the launching Intent. The
 * category list is fetched once at setup. Each drawer row, when tapped, swaps the category id used
 * by requestData, retitles the screen and refreshes the list. Replies for spots and categories
 * share onResponse, told apart by the LIST_DATA and CATS tags.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.adapter.recycler.SceneryAdadpter;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.Scenery;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SceneryListActivity extends BaseActivity {

    private TextView tvTitle;

    private DrawerLayout drawerLayout;

    private LinearLayout llDrawer;

    private XRecyclerView xRecyclerView;
    private SceneryAdadpter adadpter;

    /**
     * Category id sent with each spot request; it starts from the "id" extra and is replaced by
     * whichever drawer row was last tapped.
     */
    private String id;

    private static final int LIST_DATA = 0;
    private static final int CATS = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenery_list);
        initViews();
        initAction(R.drawable.ic_mall_list);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llDrawer = (LinearLayout) findViewById(R.id.ll_drawer);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        // Zero extra spacing between spot rows.
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(0f));
        id = getIntent().getExtras().getString("id");
        xRecyclerView.refresh();
        // Categories are asked for once here; the drawer is built only when that reply arrives.
        requestCats();
    }

    @Override
    public void requestData() {
        // The page from getPage() and the city from Utils.getCity() go with the current category,
        // so switching categories keeps the same city.
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryId", id);
        params.put("page", String.valueOf(getPage()));
        params.put("city", Utils.getCity());
        postData(getString(R.string.tour_spot_list_by_category), params, LIST_DATA);
    }

    private void requestCats(){
        postData(getString(R.string.tour_cates), null, CATS);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case LIST_DATA:
                // Both completion calls run first, so the list leaves its loading state even when
                // parsing fails below.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                // The reply status is not checked here; if the data is not a JSON array, the
                // exception is caught and the list keeps its old content.
                try {
                    JSONArray array = new JSONArray(httpResult.data);
                    List<Scenery> lists = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        lists.add(Scenery.getBean(array.optJSONObject(i)));
                    }
                    fillData(lists);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CATS:
                if (httpResult.status) {
                    try {
                        JSONArray array = new JSONArray(httpResult.data);
                        List<Category> lists = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            lists.add(Category.getBean(array.optJSONObject(i)));
                        }
                        // Lists of up to 7 categories are kept whole, while longer ones are cut to
                        // their first 7: 8 or 20 become 7.
                        if(lists.size() > 7){
                            lists = lists.subList(0, 7);
                        }
                        fillCats(lists);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void fillCats(List<Category> lists) {
        // Clearing the drawer first means a second build replaces the rows instead of adding to
        // them.
        llDrawer.removeAllViews();
        int padding = Utils.dip2px(16);
        Drawable drawable = Utils.getDrawable(R.drawable.ic_arrow_right);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // its own size once; every row then shares this one instance.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        for (final Category cat : lists) {
            TextView textView = new TextView(this);
            textView.setPadding(padding, padding, padding, padding);
            textView.setClickable(true);
            textView.setBackgroundResource(R.drawable.sel_item_background);
            textView.setText(cat.name);
            textView.setCompoundDrawables(null, null, drawable, null);
            llDrawer.addView(textView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            // Each row captures its own final cat, so a tap loads that category, sets it as the
            // title and closes the drawer.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTitle.setText(cat.name);
                    id = cat.id;
                    xRecyclerView.refresh();
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
            // A 1-pixel view in the line color follows every row as its divider.
            View line = new View(this);
            line.setBackgroundColor(Utils.getColor(R.color.line_color));
            llDrawer.addView(line, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1)
            );
        }
    }

    private void fillData(List<Scenery> lists) {
        if (adadpter == null) {
            adadpter = new SceneryAdadpter(this, lists, new RecyclerBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(SceneryListActivity.this, SpotDetailActivity.class);
                    intent.putExtra("id", adadpter.getItem(position).id);
                    startActivity(intent);
                }
            });
            xRecyclerView.setAdapter(adadpter);
        } else {
            // The first argument is true whenever getPage() is not 0.
            adadpter.refresh(getPage() != 0, lists);
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imb_action:
                // The action button set up by initAction with the list icon opens the category
                // drawer.
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getMyTitle() {
        // The first title comes from the "title" extra; a tap on a category later replaces the
        // shown text.
        return getIntent().getExtras().getString("title");

    }
}
