/*
 * Robolectric tests of the tourism screens against backend data, each one run after a login
 * profile from the server's uc_login reply has been stored. Helpers search the view tree by type
 * and text, click the nearest clickable ancestor, start a screen with an id extra, check the next
 * started intent and drive XRecyclerView paging. Each test waits until the network data appears in
 * the screen's texts, then taps through and checks the intent that follows. The tall-screen
 * qualifier gives the lists room to lay out many rows.
 */
package com.dortelin.tripmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.center.SubmitCommentActivity;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.mall.GoodsListActivity;
import com.dortelin.tripmanager.activity.mall.HtmlActivity;
import com.dortelin.tripmanager.activity.tourism.CategoryActivity;
import com.dortelin.tripmanager.activity.tourism.CityActivity;
import com.dortelin.tripmanager.activity.tourism.ExperienceActivity;
import com.dortelin.tripmanager.activity.tourism.GuideCenterActivity;
import com.dortelin.tripmanager.activity.tourism.IntroHtmlActivity;
import com.dortelin.tripmanager.activity.tourism.SceneryListActivity;
import com.dortelin.tripmanager.activity.tourism.SpotDetailActivity;
import com.dortelin.tripmanager.activity.tourism.SpotListActivity;
import com.dortelin.tripmanager.activity.tourism.TourismActivity;
import com.dortelin.tripmanager.bean.Area;
import com.dortelin.tripmanager.bean.SpotsInCats;
import com.dortelin.tripmanager.utils.Utils;
import com.google.zxing.client.android.CaptureActivity;
import com.jauker.widget.BadgeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D10: tourism home, cities, categories, spots, comments, plan basket, menu and guides. */
@Config(qualifiers = "w400dp-h4000dp")
public class TourismTest extends BackendTestBase {

    /**
     * The obj of the uc_login reply is stored as the profile, so every screen sees a logged-in
     * user.
     */
    @Before
    public void login() {
        sp().putData(serverReply("uc_login", "username", "13800000000", "password", "123456").optString("obj"));
    }

    /**
     * Depth-first search in pre-order that returns the first match; a null text accepts any view
     * of the type, while a given text only matches a TextView showing exactly it, e.g. find(decor,
     * BadgeView.class, "3").
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || (v instanceof TextView && ((TextView) v).getText().toString().equals(text)))) {
            return type.cast(v);
        }
        // The ViewGroup check sits in the loop condition, so leaf views end the search at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the nearest view around the text that handles clicks. */
    private static void click(Activity a, String text) {
        // A row's text usually sits in a child view, so the walk climbs the parents until it meets
        // the row that holds the click listener.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * E.g. start(SpotDetailActivity.class, "101") opens spot 101.
     */
    private static <T extends Activity> T start(Class<T> type, String id) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id));
    }

    private static void assertStarted(Class<?> type, String extra, String value) {
        // Takes the next started intent, then checks its target class and one string extra.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    /** Scrolls to the list's end until the screen has asked for two more pages: each has to end for the next. */
    private static void loadTwoMorePages(Activity a, XRecyclerView list) {
        // A one-element array, so the anonymous listener can increment it.
        int[] asked = {0};
        // The screen itself must implement LoadingListener; otherwise this cast throws.
        XRecyclerView.LoadingListener screen = (XRecyclerView.LoadingListener) a;
        // Wraps the screen's listener so it counts load-more calls, while still delegating so the
        // screen's own paging runs.
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                screen.onRefresh();
            }

            @Override
            public void onLoadMore() {
                asked[0]++;
                screen.onLoadMore();
            }
        });
        waitFor(() -> {
            texts(a);
            // Each poll refreshes the screen's texts and reports the list idle, which makes it ask
            // for more when it is scrolled to its end.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return asked[0] == 2;
        });
    }

    private static TourismActivity home() {
        TourismActivity a = start(TourismActivity.class, new Intent());
        // The home screen is ready once a guide name, the "更多" link, the carousel and a comment
        // count are all shown.
        waitFor(() -> texts(a).contains("杨丽") && texts(a).contains("更多") && a.findViewById(R.id.vp) != null
                && texts(a).contains("条点评"));
        return a;
    }

    @Test
    public void homeShowsTheCityAndOpensWhatIsTapped() throws Exception {
        TourismActivity a = home();
        String t = texts(a);
        assertTrue(t.contains("自然风光") && t.contains("石林风景区") && t.contains("官渡古镇") && t.contains("段伟"));
        // Only 昆明市 is chosen, so spots from 大理市 must not appear.
        assertFalse(t.contains("大理古城"));
        assertEquals("昆明市", text(a, R.id.tv_location));
        // the carousel pages around the current one: the TOUR, WEB and SHOP adverts of the city
        ViewGroup vp = a.findViewById(R.id.vp);
        HashMap<String, String> opened = new HashMap<>();
        // The carousel children are the loaded pages around the current one, so each child is
        // clicked once and the intent it opens is recorded.
        for (int i = 0; i < vp.getChildCount(); i++) {
            vp.getChildAt(i).performClick();
            Intent intent = next();
            // Web adverts carry a url extra, the others an id.
            opened.put(intent.getComponent().getClassName(), intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getStringExtra("id"));
        }
        assertEquals("101", opened.get(SpotDetailActivity.class.getName()));
        assertEquals("701", opened.get(DetailWebViewActivity.class.getName()));
        assertTrue(opened.get(HtmlActivity.class.getName()).endsWith("tour_spot_intro?id=102"));
        // the carousel advances every 3 s and leaves other posts on the shared handler alone
        int item = ((ViewPager) vp).getCurrentItem();
        boolean[] ran = {false};
        // An unrelated post on the shared handler must still run while the carousel uses that
        // handler.
        Utils.getHandler().postDelayed(() -> ran[0] = true, 4000);
        // Four seconds covers one 3 s tick and not the next one at 6 s, so the pager advances
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(item + 1, ((ViewPager) vp).getCurrentItem());
        assertTrue(ran[0]);
        click(a, "历史古迹");
        assertStarted(SceneryListActivity.class, "id", "12");
        click(a, "段伟");
        assertStarted(GuideCenterActivity.class, "id", "503");
        click(a, "热门景点");
        assertEquals(SpotListActivity.class.getName(), next().getComponent().getClassName());
        click(a, "更多");
        assertTrue(next().getBooleanExtra("isTourism", false));
        // a category sent without its tours array lists no spots
        assertTrue(SpotsInCats.getBean(new JSONObject("{\"id\":\"13\",\"categoryName\":\"民族风情\"}")).sceneryList.isEmpty());
        // once the screen's window is gone, the carousel stops
        a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
        // After the window is removed, another 4 s passes with no advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(item + 1, ((ViewPager) vp).getCurrentItem());
    }

    @Test
    public void choosingCitiesChangesWhatTheHomeLists() {
        TourismActivity home = home();
        assertFalse(texts(home).contains("大理古城"));
        home.findViewById(R.id.tv_location).performClick();
        // The picker intent is kept so its result can be delivered back to home later.
        Intent pick = next();
        CityActivity city = start(CityActivity.class, pick);
        // Removing the only chosen city is refused with a toast.
        city.findViewById(R.id.iv_cancel).performClick();
        assertEquals("至少保留一个城市哦！", ShadowToast.getTextOfLatestToast());
        ListView lv = city.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        // Clicks every entry whose Area is named 大理市.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof Area && ((Area) item).name.equals("大理市")) {
                lv.performItemClick(null, i, 0);
            }
        }
        city.findViewById(R.id.imb_action).performClick();
        assertTrue(city.isFinishing());
        // Confirming saves the cities as a comma-terminated list, e.g. "昆明市,大理市,".
        assertEquals("昆明市,大理市,", sp().getString(CityActivity.CHOOSEN_CITY_KEY_IN_SP, ""));
        // Delivering RESULT_OK makes home reload for both cities.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> texts(home).contains("大理古城"));
        assertTrue(texts(home).contains("石林风景区"));
        // The location label joins the cities without the trailing comma.
        assertEquals("昆明市,大理市", text(home, R.id.tv_location));
        // a chip removed before the area list has come back, which then still comes
        CityActivity again = Robolectric.buildActivity(CityActivity.class, pick).create().get();
        again.findViewById(R.id.iv_cancel).performClick();
        assertEquals("大理市", text(again, R.id.tv_city));
        waitFor(() -> ((ListView) again.findViewById(R.id.lv)).getAdapter() != null);
    }

    @Test
    public void allCategoriesOpenTheirSpotsOrGoods() {
        CategoryActivity tour = start(CategoryActivity.class, new Intent().putExtra("isTourism", true));
        GridView gv = tour.findViewById(R.id.gv_cats);
        waitFor(() -> gv.getAdapter() != null);
        // Eight tourism categories; position 7, the last, is 户外徒步.
        assertEquals(8, gv.getAdapter().getCount());
        gv.performItemClick(null, 7, 0);
        Intent intent = next();
        assertEquals(SceneryListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("户外徒步", intent.getStringExtra("title"));
        CategoryActivity shop = start(CategoryActivity.class, new Intent().putExtra("isTourism", false));
        GridView sgv = shop.findViewById(R.id.gv_cats);
        waitFor(() -> sgv.getAdapter() != null);
        // The shop grid's first category, 鲜花饼, opens a goods list titled with its name.
        sgv.performItemClick(null, 0, 0);
        assertStarted(GoodsListActivity.class, "title", "鲜花饼");
    }

    @Test
    public void categorySpotsSwitchFromTheDrawer() {
        SceneryListActivity a = start(SceneryListActivity.class,
                new Intent().putExtra("id", "11").putExtra("title", "自然风光"));
        waitFor(() -> texts(a).contains("滇池"));
        assertFalse(texts(a).contains("洱海"));
        // The action button opens a drawer that lists the categories.
        a.findViewById(R.id.imb_action).performClick();
        waitFor(() -> texts(a.findViewById(R.id.ll_drawer)).contains("历史古迹"));
        click(a, "历史古迹");
        waitFor(() -> texts(a).contains("官渡古镇"));
        // Switching category replaces the list rather than appending to it.
        assertFalse(texts(a).contains("滇池"));
        assertEquals("历史古迹", text(a, R.id.tv_title));
        click(a, "官渡古镇");
        assertStarted(SpotDetailActivity.class, "id", "105");
    }

    @Test
    public void hotSpotsListOnlyHotCategories() {
        SpotListActivity a = start(SpotListActivity.class, new Intent());
        waitFor(() -> texts(a).contains("官渡古镇"));
        assertTrue(texts(a).contains("石林风景区"));
        // 云南民族村 belongs to a category that is not hot, so it is absent.
        assertFalse(texts(a).contains("云南民族村"));
        click(a, "石林风景区");
        assertStarted(SpotDetailActivity.class, "id", "101");
    }

    @Test
    public void spotDetailShowsSpotSpecialsIntroNavigationAndShare() {
        SpotDetailActivity a = start(SpotDetailActivity.class, "101");
        waitFor(() -> texts(a).contains("昆明市石林彝族自治县石林镇") && texts(a).contains("玫瑰鲜花饼") && texts(a).contains("人点评"));
        // Specials of other spots must not show.
        assertFalse(texts(a).contains("白族扎染围巾"));
        click(a, "玫瑰鲜花饼");
        assertStarted(DetailWebViewActivity.class, "id", "701");
        click(a, "当地特产");
        assertStarted(GoodsListActivity.class, "type", "special");
        a.findViewById(R.id.tv_intro).performClick();
        IntroHtmlActivity intro = start(IntroHtmlActivity.class, next());
        assertTrue(shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("tour_spot_intro?id=101"));
        a.findViewById(R.id.tv_address).performClick();
        // the route starts where the user is: only the spot's coordinates are given
        String route = next().getDataString();
        assertTrue(route.contains("routeplan") && !route.contains("from"));
        a.findViewById(R.id.imb_action).performClick();
        // Share first shows a toast with the shared URL, base_url plus tour_spot_intro?id=101.
        assertEquals(System.getProperty("base_url") + "tour_spot_intro?id=101", ShadowToast.getTextOfLatestToast());
        // Item 1 of the share dialog is the WeChat circle target.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertEquals("WEIXIN_CIRCLE 分享成功啦", ShadowToast.getTextOfLatestToast());
        loadTwoMorePages(a, a.findViewById(R.id.recyclerview));

        // no spot loaded: share offers nothing, a comment still names the spot
        SpotDetailActivity none = start(SpotDetailActivity.class, "999");
        // The server reports spot 999 as missing.
        waitForToastContaining("景点不存在");
        none.findViewById(R.id.imb_action).performClick();
        none.findViewById(R.id.imb_comment).performClick();
        // The comment screen still receives id 999 as its contentId.
        assertEquals("999", next().getStringExtra("contentId"));
    }

    @Test
    public void commentOnASpot() {
        SpotDetailActivity a = start(SpotDetailActivity.class, "102");
        waitFor(() -> texts(a).contains("滇池"));
        a.findViewById(R.id.imb_comment).performClick();
        SubmitCommentActivity c = start(SubmitCommentActivity.class, next());
        // Content is checked before the rating: an empty submit asks for content and keeps the
        // screen open.
        c.findViewById(R.id.tv_action).performClick();
        waitForToastContaining("评论内容");
        assertFalse(c.isFinishing());
        type(c, R.id.et_content, "湖光山色，海鸥成群");
        c.findViewById(R.id.tv_action).performClick();
        waitForToastContaining("请选择评分");
        ((RatingBar) c.findViewById(R.id.rb_stars)).setRating(4);
        c.findViewById(R.id.tv_action).performClick();
        waitFor(c::isFinishing);
        // A successful submit returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        SpotDetailActivity again = start(SpotDetailActivity.class, "102");
        // Reopening the spot shows the new comment and a count of one.
        waitFor(() -> texts(again).contains("湖光山色，海鸥成群") && texts(again).contains("已经有1人点评"));
    }

    @Test
    public void addingASpotRaisesTheBasketBadge() {
        SpotDetailActivity a = start(SpotDetailActivity.class, "103");
        waitFor(() -> find(a.getWindow().getDecorView(), BadgeView.class, null) != null);
        // The badge count before joining is read from the badge text.
        int before = Integer.parseInt(find(a.getWindow().getDecorView(), BadgeView.class, null).getText().toString());
        a.findViewById(R.id.btn_join).performClick();
        waitForToastContaining("已加入行程");
        // Joining must raise the count by exactly one.
        waitFor(() -> find(a.getWindow().getDecorView(), BadgeView.class, String.valueOf(before + 1)) != null);
        assertEquals(View.VISIBLE, find(a.getWindow().getDecorView(), BadgeView.class, null).getVisibility());
        // Joining the same spot again is refused.
        a.findViewById(R.id.btn_join).performClick();
        waitForToastContaining("该景点已在行程中");
        a.findViewById(R.id.imb_list).performClick();
        assertEquals("com.dortelin.tripmanager.activity.tourism.PlanListActivity", next().getComponent().getClassName());
    }

    @Test
    public void menuCallsTheEmergencyNumberAndOpensTheScanner() {
        // The call item uses the stored number, so the test waits until start-up has stored it.
        waitFor(() -> !sp().getString("emergency_call", "").isEmpty());
        TourismActivity a = home();
        a.findViewById(R.id.imb_more).performClick();
        // The popup opened by imb_more holds both the call item and the scan item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_call).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to "tel:" plus the stored number.
        assertEquals("tel:" + sp().getString("emergency_call", ""), call.getDataString());
        a.findViewById(R.id.imb_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void guideProfileCommentsPhoneAndHistory() {
        GuideCenterActivity a = start(GuideCenterActivity.class, "501");
        waitFor(() -> texts(a).contains("13700000001") && texts(a).contains("点评|"));
        // The profile shows an age and a title, e.g. "… 岁 / 资深导游".
        assertTrue(texts(a).contains("岁 / 资深导游"));
        a.findViewById(R.id.tv_mobile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, 1, 0);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());
        a.findViewById(R.id.tv_experience).performClick();
        ExperienceActivity e = start(ExperienceActivity.class, next());
        // Each history row joins city, date and count with "|".
        waitFor(() -> texts(e).contains("大理市|2023-05-01|4|"));
        // The guide's comment list must page at least twice.
        loadTwoMorePages(a, find(a.getWindow().getDecorView(), XRecyclerView.class, null));
    }
}
