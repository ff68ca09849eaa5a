/*
 * Builds the shop home screen as one pull-to-refresh list whose only content is a header holding
 * category, special, hot, other-goods and scroll-ad sections. Each refresh fires five separate
 * posts, each tagged with its own request code. onResponse switches on that code, parses the JSON
 * body into bean lists and hands each list to the matching fill method, which empties its
 * container and rebuilds it. The ad holder is created once and reused, while the other sections
 * are rebuilt from scratch each time. Item clicks start detail, list or category screens, passing
 * the relevant id or type in the intent.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.tourism.CategoryActivity;
import com.dortelin.tripmanager.bean.Advertisement;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.holder.GoodsHolder;
import com.dortelin.tripmanager.holder.MallScrollAdvHolder;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends BaseActivity {
    /**
     * Containers inside the header that each fill method empties and repopulates; the rl wrappers
     * around them are hidden when their container ends up with no children.
     */
    private LinearLayout llCates, llSpecial, llHot, llOther;
    private RelativeLayout rlHot, rlSpecial, rlOther;
    private XRecyclerView xRecyclerView;
    /**
     * Created on the first successful ad reply and reused after that, so the ad view is added to
     * llRoot only once.
     */
    private MallScrollAdvHolder holder;

    /**
     * Root of the inflated header; the ad view is inserted at index 0 so it sits above every other
     * section.
     */
    private LinearLayout llRoot;

    /**
     * Request codes passed to postData and matched in onResponse to tell which section a reply
     * belongs to, so each must be distinct.
     */
    private static final int CATS = 0, SPECIAL = 1, HOT = 2, SCROLL_AD = 3, OTHER = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code and becomes the whole content view; all section layouts live
        // in the header added in initViews.
        xRecyclerView = new XRecyclerView(this);
        xRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(xRecyclerView);
        initViews();
    }

    @Override
    public void initViews() {
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 0);
        // Only pull-to-refresh is used and there is no paged loading, because every section is
        // fetched in full on each refresh.
        xRecyclerView.setLoadingMoreEnabled(false);
        View contentView = inflate(R.layout.activity_mall);
        llRoot = (LinearLayout) contentView.findViewById(R.id.ll_root);
        llCates = (LinearLayout) contentView.findViewById(R.id.fl_cates);
        llSpecial = (LinearLayout) contentView.findViewById(R.id.ll_special);
        llHot = (LinearLayout) contentView.findViewById(R.id.ll_hot);
        llOther = (LinearLayout) contentView.findViewById(R.id.ll_other);
        rlHot = (RelativeLayout) contentView.findViewById(R.id.rl_hot);
        rlSpecial = (RelativeLayout) contentView.findViewById(R.id.rl_special);
        rlOther = (RelativeLayout) contentView.findViewById(R.id.rl_other);
        // Adding the inflated layout as a header makes all sections scroll together as part of the
        // list.
        xRecyclerView.addHeaderView(contentView);
        // Starts a refresh at once so the sections load without the user having to pull.
        xRecyclerView.refresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The five requests are independent and their replies may arrive in any order; each reply
        // touches only its own section, so the order of these calls does not matter.
        getScrollAds();
        reqeustCats();
        requestSpecial();
        requestHot();
        requestOthers();
    }

    private void reqeustCats() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the first page of seven categories; fillCats appends a "more" cell, giving
        // eight cells, each a quarter of the screen wide.
        params.put("page", "0");
        params.put("size", "7");
        postData(getString(R.string.shop_category), params, CATS);
    }

    private void requestSpecial() {
        postData(getString(R.string.shop_special), null, SPECIAL);
    }

    private void requestHot() {
        postData(getString(R.string.shop_hot), null, HOT);
    }

    private void getScrollAds() {
        HashMap<String, String> params = new HashMap<>();
        // Limits the ads to the shop position and to the city returned by Utils.getCity.
        params.put("positiontype", "SHOPINDEX");
        params.put("city", Utils.getCity());
        postData(getString(R.string.scroll_advs), params, SCROLL_AD);
    }

    private void requestOthers() {
        postData(getString(R.string.shop_goods_others), null, OTHER);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        // A null result is dropped entirely, so the section stays as it was.
        if (result != null) {
            super.onResponse(what, result);
            switch (what) {
                case CATS:
                    // Only the category reply ends the refresh animation, and it does so before
                    // status is checked, so the animation also stops when the server reports a
                    // failure; other sections may still be loading at that point.
                    xRecyclerView.refreshComplete();
                    if (result.status) {
                        try {
                            // Category data is a bare JSON array, unlike the goods replies, which
                            // wrap their list in a content field.
                            JSONArray array = new JSONArray(result.data);
                            List<Category> dataList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                dataList.add(Category.getBean(array.optJSONObject(i)));
                            }
                            fillCats(dataList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SPECIAL:
                case HOT:
                case OTHER:
                    if (result.status) {
                        List<Goods> dataList = new ArrayList<>();
                        try {
                            // A JSONException is caught outside the loop, so any goods parsed
                            // before the error are still passed on and shown.
                            JSONObject object = new JSONObject(result.data);
                            JSONArray array = object.optJSONArray("content");
                            for (int i = 0; i < array.length(); i++) {
                                dataList.add(Goods.getBean(array.optJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Special shows at most four goods and hot at most three. For example,
                        // nine goods give subList(0, 4) and subList(0, 3), while two goods give
                        // subList(0, 2) for both. Other goods are shown in full.
                        if (what == SPECIAL) {
                            int size;
                            if (dataList.size() > 4) {
                                size = 4;
                            } else {
                                size = dataList.size();
                            }
                            fillSpecial(dataList.subList(0, size));
                        } else if (what == HOT) {
                            fillHot(dataList.subList(0, dataList.size() > 3 ? 3 : dataList.size()));
                        } else if (what == OTHER) {
                            fillOther(dataList);
                        }
                    }
                    break;
                case SCROLL_AD:
                    if (result.status) {
                        try {
                            JSONArray array = new JSONArray(result.data);
                            List<Advertisement> advertisements = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                advertisements.add(Advertisement.getBean(array.optJSONObject(i)));
                            }
                            // The first successful reply builds the holder, sizes it and inserts
                            // it at the top of llRoot; later refreshes only refill it, so the ad
                            // view is never added twice.
                            if (holder == null) {
                                holder = new MallScrollAdvHolder(inflate(R.layout.layout_scroll_ads_mall));
                                holder.fillData(advertisements);
                                // Integer division runs first: a 1920-pixel-high screen gives 1920
                                // / 4 = 480, then 480 * 1.5 = 720 pixels.
                                int height = (int) (Utils.getDisplay().getHeight() / 4 * 1.5);
                                holder.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                                llRoot.addView(holder.getView(), 0);
                            } else {
                                holder.fillData(advertisements);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lays out up to three hot goods side by side; each image is a third of the screen width left
     * after a 40dp gap, and 80% of that width high.
     */
    private void fillHot(List<Goods> dataList) {
        llHot.removeAllViews();
        int gap = Utils.dip2px(40);
        // Example: on a 1080-pixel-wide screen, if dip2px(40) returns 120, width is (1080 - 120) /
        // 3 = 320 and height is 256.
        int width = (Utils.getDisplay().getWidth() -gap) / 3;
        int height = (int) (width * 0.8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        for (final Goods goods : dataList) {
            View view = inflate(R.layout.item_hot);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ivIcon.setLayoutParams(params);
            tvName.setText(goods.name);
            tvDesc.setText(goods.caption);
            ImageLoader.getInstance().displayImage(goods.thumbnail, ivIcon, MyApplication.getDefaultOptions());
            // Zero width with weight 1 splits the row evenly among however many items there are.
            llHot.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGoodsItemClick(goods);
                }
            });
        }
        // Hides the whole section, header included, when no goods were added.
        rlHot.setVisibility(llHot.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one quarter-width cell per category plus a trailing "more" cell; the loop runs size +
     * 1 times, so an empty list still yields the "more" cell alone.
     */
    private void fillCats(List<Category> dataList) {
        llCates.removeAllViews();
        // For example, 270 pixels per cell on a 1080-pixel-wide screen.
        int width = Utils.getDisplay().getWidth() / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // one extra cell at the end for the "more" entry
        for (int i = 0; i < dataList.size() + 1; i++) {
            View view = inflate(R.layout.item_home_category);
            TextView tvName = (TextView) view.findViewById(R.id.tv_cat);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            // The index one past the last category is the extra cell; it opens CategoryActivity
            // with isTourism false instead of a goods list.
            if (i == dataList.size()) {
                tvName.setText("更多");
                ivIcon.setImageResource(R.drawable.ic_more);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MallActivity.this, CategoryActivity.class);
                        intent.putExtra("isTourism", false);
                        startActivity(intent);
                    }
                });
            } else {
                final Category category = dataList.get(i);
                tvName.setText(category.name);
                ImageLoader.getInstance().displayImage(category.image, ivIcon, MyApplication.getDefaultOptions());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A category cell opens the goods list filtered by that category's id,
                        // with the category name as the title.
                        Intent intent = new Intent(MallActivity.this, GoodsListActivity.class);
                        intent.putExtra("title", category.name);
                        intent.putExtra("id", category.id);
                        startActivity(intent);
                    }
                });
            }
            llCates.addView(view, params);
        }
    }

    /**
     * Renders every other good through a GoodsHolder row, full width with 10dp margins on the
     * sides and top.
     */
    private void fillOther(List<Goods> dataList) {
        llOther.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(10), Utils.dip2px(10), Utils.dip2px(10), 0);
        for (Goods goods : dataList) {
            // Copies caption into introduction before the bean goes to GoodsHolder; this
            // overwrites the field on the bean itself.
            goods.introduction = goods.caption;
            GoodsHolder holder = new GoodsHolder(inflate(R.layout.item_goods));
            holder.fillData(goods);
            llOther.addView(holder.getRootView(), params);
        }
        rlOther.setVisibility(llOther.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Stacks special goods vertically, each preceded by a 1dp divider view, with the old price
     * struck through when it differs from the selling price.
     */
    private void fillSpecial(List<Goods> dataList) {
        llSpecial.removeAllViews();
        for (final Goods goods : dataList) {
            // A divider goes before every item, the first included, so n goods give 2n children.
            View line = new View(this);
            llSpecial.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(1)));
            View view = inflate(R.layout.item_special);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
            TextView tvPriceBefore = (TextView) view.findViewById(R.id.tv_price_before);
            tvName.setText(goods.name);
            tvDesc.setText(goods.caption);
            ImageLoader.getInstance().displayImage(goods.thumbnail, ivIcon, MyApplication.getOptions());
            tvPrice.setText("￥" + goods.price);
            // When marketPrice equals price, the old price is hidden, so goods without a discount
            // show no struck-through figure.
            if (goods.marketPrice != goods.price) {
                tvPriceBefore.setVisibility(View.VISIBLE);
                tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceBefore.setText("￥" + goods.marketPrice);
            } else {
                tvPriceBefore.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGoodsItemClick(goods);
                }
            });
            llSpecial.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Each item adds two children, so the count is zero only when the list was empty.
        rlSpecial.setVisibility(llSpecial.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shared by the hot and special items; opens the web detail screen, passing only the goods id.
     */
    public void onGoodsItemClick(Goods goods) {
        Intent intent = new Intent(this, DetailWebViewActivity.class);
        intent.putExtra("id", goods.id);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Routes clicks by view id. The special and hot section headers pass their view tag as the
        // list type, so that tag must be a String.
        switch (view.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.imb_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.rl_special:
            case R.id.rl_hot:
                Intent intent = new Intent(this, GoodsListActivity.class);
                String type = (String) view.getTag();
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it only sends the switch
        // broadcast with no extras.
        BroadcastUtils.sendBroadcast(BroadcastUtils.ACTION_SWITCH, null);
    }
}
