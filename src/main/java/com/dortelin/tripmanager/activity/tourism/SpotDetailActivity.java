/*
 * Shows one scenic spot: a header with its details, a few local promotional goods and a comment
 * count, above a paged list of comments. A refresh resets the comment page and sends four
 * independent POST requests, each tagged with a request code. onResponse switches on that code to
 * parse the JSON and fill the matching views, so the responses may arrive in any order. Load-more
 * only advances the comment page. The header actions share and navigate read the scenery parsed
 * from the detail response, and the plan badge is fetched again after joining a plan or
 * returning from the plan list.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.SubmitCommentActivity;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.mall.GoodsListActivity;
import com.dortelin.tripmanager.adapter.recycler.SpotCommentAdapter;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.Scenery;
import com.dortelin.tripmanager.bean.SpotCommentBean;
import com.dortelin.tripmanager.holder.GoodsHotHolder;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.AndroidBug54971Workaround;
import com.dortelin.tripmanager.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotDetailActivity extends BaseActivity {

    /**
     * Request codes passed to postData and handed back as the what argument of onResponse; they
     * only need to be distinct within this activity.
     */
    private static final int COMMENT = 0;
    private static final int SPOT_DETAIL = 1;
    private static final int ADD_PLAN = 2;
    private static final int SPECIAL = 3;
    private static final int SPOT_COUNT = 4;

    private XRecyclerView xRecyclerView;
    private ImageButton imbComment, imbList;
    /**
     * Zero-based comment page. onRefresh resets it to 0 and onLoadMore increments it, and it also
     * decides whether fillData replaces or extends the comment list.
     */
    private int page = 0;
    private SpotCommentAdapter adapter;

    private ImageView ivSpot;
    private TextView tvSpotName;
    private TextView tvIntro;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvBus;
    private RatingBar rbStars;
    private LinearLayout llSpecial;
    private RelativeLayout rlSpecial, rlHeader;
    /**
     * Null until a spot-detail response succeeds; fillData, navigate and showShare read it.
     */
    private Scenery scenery;
    private TextView tvCommentCount;
    /**
     * Count badge that is attached to the plan list button once a count response arrives.
     */
    private BadgeView badgeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sink();
        setContentView(R.layout.activity_spot_detail);
        // bug转换器，解决键盘顶起布局bug
        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content));
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        badgeView = new BadgeView(this);

        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);

        View headerView = inflate(R.layout.layout_spot_detail);
        // The header is added to the recycler view, so it gets list-style layout params at the
        // full display width.
        headerView.setLayoutParams(new AbsListView.LayoutParams(Utils.getDisplay().getWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
        xRecyclerView.addHeaderView(headerView);

        imbComment = (ImageButton) findViewById(R.id.imb_comment);
        imbList = (ImageButton) findViewById(R.id.imb_list);

        ivSpot = (ImageView) headerView.findViewById(R.id.iv_spot);
        llSpecial = (LinearLayout) headerView.findViewById(R.id.ll_special);
        rlSpecial = (RelativeLayout) headerView.findViewById(R.id.rl_special);
        tvSpotName = (TextView) headerView.findViewById(R.id.tv_spot_name);
        tvIntro = (TextView) headerView.findViewById(R.id.tv_intro);
        tvAddress = (TextView) headerView.findViewById(R.id.tv_address);
        tvTime = (TextView) headerView.findViewById(R.id.tv_time);
        tvBus = (TextView) headerView.findViewById(R.id.tv_bus);
        rbStars = (RatingBar) headerView.findViewById(R.id.rb_stars);
        rlHeader = (RelativeLayout) headerView.findViewById(R.id.rl_header);
        tvCommentCount = (TextView) headerView.findViewById(R.id.tv_comment_count);

        // The header image area is fixed at half the display height, for example 960 px on a
        // display 1920 px tall.
        int height = Utils.getDisplay().getHeight() / 2;
        rlHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // The initial load goes through the same refresh path as pull-to-refresh, which ends in
        // onRefresh.
        xRecyclerView.refresh();
    }

    /**
     * Requests one page of comments for the spot named by the String extra "id" the activity was
     * started with; the current page value is sent as it is.
     */
    private void requestComment() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", getIntent().getExtras().getString("id"));
        map.put("page", String.valueOf(page));
        postData(getString(R.string.tour_spot_comment_list), map, COMMENT);
    }

    /**
     * Asks for the plan count of the user whose token is stored in preferences, and sends an empty
     * token when none is saved.
     */
    private void requestSpotCount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.tour_get_spot_count), map, SPOT_COUNT);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        JSONObject jsonObject;
        JSONArray jsonArray;
        switch (what) {
            // The detail response is what ends the refresh indicator; the comment response also
            // ends load-more, since a page after the first sends only that request.
            case SPOT_DETAIL:
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (httpResult.status) {
                    try {
                        jsonObject = new JSONObject(httpResult.data);
                        // The parsed spot is stored before the header is filled, because the click
                        // handlers read it later.
                        scenery = Scenery.getBean(jsonObject);
                        fillData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case COMMENT:
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        jsonObject = new JSONObject(httpResult.data);
                        jsonArray = jsonObject.optJSONArray("content");
                        // totalElements counts all comments, not just this page. For example, 12
                        // gives the text with 12 reviewers, while 0 or a missing field gives the
                        // no-review text.
                        int num = jsonObject.optInt("totalElements");
                        if (num > 0) {
                            tvCommentCount.setText("已经有" + num + "人点评");
                        } else {
                            tvCommentCount.setText("还没有人点评");
                        }

                        List<SpotCommentBean> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(SpotCommentBean.getBean(jsonArray.optJSONObject(i)));
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Joining a plan always closes the progress dialog opened by the join button and shows
            // the server message; on success the badge count is fetched again.
            case ADD_PLAN:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    requestSpotCount();
                }
                break;
            case SPECIAL:
                if (httpResult.status) {
                    List<Goods> list = new ArrayList<>();
                    try {
                        jsonObject = new JSONObject(httpResult.data);
                        jsonArray = jsonObject.optJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(Goods.getBean(jsonArray.optJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the first three goods are shown: 5 parsed goods become 3, 2 stay 2, and
                    // an empty list hides the section. If parsing fails part way, the goods read
                    // before the failure are still shown.
                    fillHot(list.subList(0, list.size() <= 3 ? list.size() : 3));
                }
                break;
            case SPOT_COUNT:
                if(httpResult.status) {
                    try {
                        jsonObject = new JSONObject(httpResult.data);
                        // A missing num field reads as 0.
                        int num = jsonObject.optInt("num");
                        badgeView.setBadgeCount(num);
                        badgeView.setTargetView(imbList);

                        // The badge is hidden at zero, so no 0 marker appears on the plan button.
                        badgeView.setVisibility(num==0? View.GONE : View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the goods row from scratch each time, so repeated refreshes do not stack items.
     * Each item is a third of the display width, so three items fill one row.
     */
    private void fillHot(List<Goods> list) {
        llSpecial.removeAllViews();
        for (final Goods goods : list) {
            GoodsHotHolder holder = new GoodsHotHolder(inflate(R.layout.item_hot));
            holder.fillData(goods);
            View v = holder.getRootView();
            llSpecial.addView(v, new LinearLayout.LayoutParams(Utils.getDisplay().getWidth() / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each listener captures its own goods item, so a click opens the detail page for the
            // id that item shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpotDetailActivity.this, DetailWebViewActivity.class);
                    intent.putExtra("id", goods.id);
                    startActivity(intent);
                }
            });
        }

        // The section is hidden whenever no item was added.
        rlSpecial.setVisibility(llSpecial.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the parsed scenery into the header views; the recommend value goes to the star bar
     * unchanged.
     */
    private void fillData() {
        rbStars.setRating(scenery.recommend);
        tvSpotName.setText(scenery.title);
        tvTime.setText(scenery.openTimeRange);
        tvBus.setText(scenery.rideGuide);
        tvAddress.setText(scenery.address);
        tvIntro.setText(scenery.description);

        ImageLoader.getInstance().displayImage(scenery.image, ivSpot);
    }

    /**
     * 加载数据
     *
     * @param list 数据
     */
    private void fillData(List<SpotCommentBean> list) {
        // The first comment response creates the adapter. Later responses go to refresh, with
        // false only for page 0 (a refresh) and true for pages fetched by onLoadMore.
        if (adapter == null) {
            adapter = new SpotCommentAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.refresh(page != 0, list);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page before requestComment makes the first comment response replace the list
        // rather than extend it.
        page = 0;
        requestComment();
        requestSpotDetail();
        requestLocal();
        requestSpotCount();
    }

    /**
     * 请求地区活动商品
     */
    private void requestLocal() {
        HashMap<String, String> map = new HashMap<>();
        // Goods are chosen by the city from Utils.getCity, not by the spot.
        map.put("city", Utils.getCity());
        postData(getString(R.string.shop_special), map, SPECIAL);
    }

    private void requestSpotDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", getIntent().getExtras().getString("id"));
        postData(getString(R.string.tour_spot_detail), map, SPOT_DETAIL);
    }

    @Override
    public void onLoadMore() {
        // Only comments are paged; the detail, goods and count stay as they were.
        page++;
        requestComment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_special:
                // The list type comes from the String tag on the clicked view.
                startActivity(new Intent(this, GoodsListActivity.class).putExtra("type", (String)v.getTag()));
                break;
            case R.id.imb_action:
                // Builds the intro page link from the spot id and passes it to the share panel,
                // once the spot the share card is made of has loaded.
                if (scenery != null) {
                    String url = HttpHelper.getBaseUrl() + getString(R.string.tour_spot_intro) + "?id=" + getIntent().getExtras().getString("id");
                    Utils.showToast(url, Toast.LENGTH_SHORT);
                    showShare(url);
                }
                break;
            case R.id.tv_address:
                navigate();
                break;
            case R.id.imb_comment:
                // The spot id is sent as contentId together with the comment endpoint and the
                // score key.
                Intent intent = new Intent(this, SubmitCommentActivity.class);
                intent.putExtra("score_key", "score");
                intent.putExtra("contentId", getIntent().getExtras().getString("id"));
                intent.putExtra("url", getString(R.string.tour_spot_add_comment));
                startActivity(intent);
                break;
            case R.id.imb_list:
                // Started for a result so that onActivityResult can refresh the badge on return.
                startActivityForResult(new Intent(this, PlanListActivity.class), REQUEST_PLAN_LIST);
                break;
            case R.id.btn_join:
                // The dialog is dismissed in the ADD_PLAN branch of onResponse.
                showProgressDialog();
                HashMap<String, String> map = new HashMap<>();
                map.put("token", spUtils.getVal("token", ""));
                map.put("tourId", getIntent().getExtras().getString("id"));
                postData(getString(R.string.tour_plan_add), map, ADD_PLAN);
                break;
            case R.id.tv_intro:
                Intent introIntent = new Intent(this, IntroHtmlActivity.class);
                introIntent.putExtra("id", getIntent().getExtras().getString("id"));
                startActivity(introIntent);
                break;
        }
    }

    /**
     * Opens route guidance to the spot. It tries the first map app package checked, then the
     * second, and otherwise opens a web route page. No origin is given, so each starts from the
     * user's own location. Any exception, including one from a bad URI or an unloaded scenery, is
     * caught and only printed.
     */
    private void navigate() {
        try {
            if (Utils.isInstallByread("com.autonavi.minimap")) {
                // Parsed with URI_ANDROID_APP_SCHEME, so the string becomes an intent aimed at
                // that app.
                Intent intent = Intent.parseUri("androidamap://route?" +
                        "sourceApplication=" +
                        getApplicationInfo().name +
                        "&sname=我的位置" +
                        "&dlat=" + scenery.lat +
                        "&dlon=" + scenery.lon +
                        "&dname=" + scenery.address +
                        "&dev=0&m=2&t=2", Intent.URI_ANDROID_APP_SCHEME);
                startActivity(intent);
            } else if (Utils.isInstallByread("com.baidu.BaiduMap")) {
                // 支持百度地图
                Intent intent = Intent.parseUri("intent://map/direction?" +
                        "destination=latlng:"+scenery.lat+","+scenery.lon+"|"+scenery.address+"&" +
                        "mode=driving&" +   //可选，也可以是transit（公交），walking(步行)等
                        "referer=Autohome|GasStation" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } else {
                // 以上两者都没有
                String url = "http://apis.map.qq.com/uri/v1/routeplan?type=drive&to="
                        + scenery.address + "&tocoord="
                        + scenery.lat + ","
                        + scenery.lon + "&policy=1&referer=脱宅";//可选参数
                // With neither app installed, an ACTION_VIEW intent opens the route page in
                // whatever app handles the link.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享界面
     *
     * @param url 分享的链接
     */
    private void showShare(String url) {
        // Shares a web card built from the spot's title, description and image, so scenery must be
        // loaded first.
        UMImage image = new UMImage(this, scenery.image);
        new ShareAction(this).withMedia(new UMWeb(url, scenery.title, scenery.description, image)).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(umShareListener).open();
    }

    /**
     * Reports each share outcome as a toast, while onStart does nothing. An error that carries a
     * throwable shows its message; otherwise a generic failure text is shown.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(platform + " 分享成功啦", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Utils.showToast(platform + ":" + t.getMessage(), Toast.LENGTH_SHORT);
            } else {
                Utils.showToast(platform + " 分享失败啦", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(platform + " 分享取消了", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Request code that onActivityResult matches in order to refresh the plan count.
     */
    private static final int REQUEST_PLAN_LIST = 10010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The count is fetched again whatever the result code, since the plan list may have
        // changed it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PLAN_LIST:
                requestSpotCount();
                break;
        }
    }
}
