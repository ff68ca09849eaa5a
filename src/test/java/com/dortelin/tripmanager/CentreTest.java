/*
 * Drives the personal-centre screens under Robolectric against the backend reached through
 * serverObj, starting each screen the way its caller would and asserting on shown text, toasts,
 * started intents and returned results. Before each test, a login call fetches a profile and
 * writes it into shared preferences, so every screen sees a signed-in member. Moving between
 * screens is simulated by taking the intent a screen started from its shadow, starting the target
 * with it, and handing results back with receiveResult. Some tests also call the backend directly
 * to seed data the screens then list.
 */
package com.dortelin.tripmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.ImagesActivity;
import com.dortelin.tripmanager.activity.center.AddOrEditAddrActivity;
import com.dortelin.tripmanager.activity.center.AddressManageActivity;
import com.dortelin.tripmanager.activity.center.CenterActivity;
import com.dortelin.tripmanager.activity.center.CommentActivity;
import com.dortelin.tripmanager.activity.center.FundActivity;
import com.dortelin.tripmanager.activity.center.GoodsCommentActivity;
import com.dortelin.tripmanager.activity.center.GoodsIssueActivity;
import com.dortelin.tripmanager.activity.center.GoodsRightActivity;
import com.dortelin.tripmanager.activity.center.IntegralActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.activity.center.OrderActivity;
import com.dortelin.tripmanager.activity.center.PersonalInfoActivity;
import com.dortelin.tripmanager.activity.center.RefundActivity;
import com.dortelin.tripmanager.activity.center.RightActivity;
import com.dortelin.tripmanager.activity.center.SettingActivity;
import com.dortelin.tripmanager.activity.center.ShareActivity;
import com.dortelin.tripmanager.activity.center.SubmitCommentActivity;
import com.dortelin.tripmanager.activity.center.TourRightActivity;
import com.dortelin.tripmanager.activity.center.TourismCommentActivity;
import com.dortelin.tripmanager.activity.tourism.ContractListActivity;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C8 of the personal centre, each from the screen that starts it. */
public class CentreTest extends BackendTestBase {

    /**
     * Session token from the login reply, sent with the direct backend calls in the complaint
     * test.
     */
    private String token;

    /** Logs member 1 in on the stand-in and stores the profile, as LoginActivity does. */
    @Before
    public void login() throws Exception {
        // The login reply is the member's profile JSON, and it carries the token used for later
        // direct calls.
        JSONObject profile = new JSONObject(serverObj("uc_login", "username", "13800000000", "password", "123456"));
        token = profile.getString("token");
        // The whole profile goes into preferences under "data", the key the header tests below
        // read back and rewrite.
        sp().putData(profile.toString());
    }

    /** The list row showing the text. */
    private static View row(Activity activity, String text) {
        texts(activity);
        // Only the recycler's attached children are searched, so a row scrolled out of view is not
        // found.
        XRecyclerView list = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches on a substring of its joined texts, and the first match wins. For
            // example, "天府大道" finds the row holding "天府大道200号", so the text must be unique among
            // the shown rows.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError fails the test with the missing text instead of returning null to the
        // caller.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Taps the wheel's child at that index with a DOWN then UP at the same point and no move
     * between. The y value is the child's vertical middle, so a child spanning 120 to 180 is
     * tapped at 150. The index counts the wheel's current child views.
     */
    private static void tapRow(WheelView wheel, int row) {
        float y = (wheel.getChildAt(row).getTop() + wheel.getChildAt(row).getBottom()) / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * The flag goes in as "is_chosen": true opens the list in picking mode, where tapping a row
     * returns it, and false opens it for managing addresses.
     */
    private AddressManageActivity addresses(boolean chosen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtra("is_chosen", chosen);
        return start(AddressManageActivity.class, intent);
    }

    @Test
    public void addAddressWithAreaPickerThenEditAndDeleteIt() {
        // The area picker is built from areas cached in preferences, so the test waits until the
        // fetch has stored them.
        waitFor(() -> !sp().getString(AddOrEditAddrActivity.AREA_KEY_IN_SP, "").isEmpty());
        AddressManageActivity list = addresses(false);
        waitForText(list, "云南省昆明市五华区翠湖南路1号");
        list.findViewById(R.id.imb_action).performClick();
        // The list started the form for a result, and this same intent is handed back to it later
        // with receiveResult.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddOrEditAddrActivity form = start(AddOrEditAddrActivity.class, addIntent);

        form.findViewById(R.id.tv_addr).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View dialogRoot = picker.getWindow().getDecorView();
        texts(dialogRoot);
        // The province is changed first, and the dialog is read again before the district wheel is
        // tapped. The city wheel is not touched, and the expected text shows it lands on 成都市.
        tapRow(picker.findViewById(R.id.wv_province), 3);   // 四川省, below 云南省
        texts(dialogRoot);
        tapRow(picker.findViewById(R.id.wv_area), 3);       // 武侯区, below 锦江区
        picker.findViewById(R.id.tv_commit).performClick();
        // The picker writes province, city and district separated by single spaces.
        assertEquals("四川省 成都市 武侯区", text(form, R.id.tv_addr));

        type(form, R.id.et_name, "李四");
        type(form, R.id.et_phone, "13900000000");
        type(form, R.id.et_detail, "天府大道100号");
        ((CheckBox) form.findViewById(R.id.cb_default)).setChecked(true);
        form.findViewById(R.id.imb_action).performClick();
        // Saving posts to the backend and finishes only after the reply, so the toast and result
        // code are read after waiting for finishing.
        waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Robolectric does not deliver results by itself, so the OK result is fed to the list,
        // which then reloads.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The list shows the address with its parts run together, without the picker's spaces.
        waitForText(list, "四川省成都市武侯区天府大道100号");
        assertTrue(((CheckBox) row(list, "天府大道").findViewById(R.id.cb_default)).isChecked());
        // Saving the new address as default leaves the earlier default row unchecked.
        assertFalse(((CheckBox) row(list, "翠湖南路").findViewById(R.id.cb_default)).isChecked());

        row(list, "天府大道").findViewById(R.id.tv_edit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddOrEditAddrActivity edit = start(AddOrEditAddrActivity.class, editIntent);
        // The edit intent carries the saved address, so the form opens already filled.
        assertEquals("李四", text(edit, R.id.et_name));
        assertEquals("四川省 成都市 武侯区", text(edit, R.id.tv_addr));
        type(edit, R.id.et_detail, "天府大道200号");
        edit.findViewById(R.id.imb_action).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitForText(list, "天府大道200号");

        row(list, "天府大道200号").findViewById(R.id.tv_del).performClick();
        waitForToast("删除成功");
        // Deleting removes only that row, and the older address stays listed.
        waitFor(() -> !texts(list).contains("天府大道"));
        assertTrue(texts(list).contains("翠湖南路1号"));
    }

    @Test
    public void areaPickerOpensOnceTheFetchedAreasAreBuilt() {
        waitFor(() -> !sp().getString(AddOrEditAddrActivity.AREA_KEY_IN_SP, "").isEmpty());
        // Emptying the cache makes the form fetch the areas again, as on first launch.
        sp().putString(AddOrEditAddrActivity.AREA_KEY_IN_SP, "");     // first launch: no areas cached
        AddOrEditAddrActivity form;
        synchronized (server) {     // the stand-in answers one request at a time, holding its lock
            form = Robolectric.buildActivity(AddOrEditAddrActivity.class).setup().get();
            // Holding the server's lock keeps the area fetch unanswered, so this tap comes while
            // the areas are still missing. The fetch is answered once the block releases the lock.
            form.findViewById(R.id.tv_addr).performClick();            // before the areas have come
        }
        waitFor(() -> !sp().getString(AddOrEditAddrActivity.AREA_KEY_IN_SP, "").isEmpty());
        // A second tap, after the areas are cached, must open the picker with the provinces in it.
        form.findViewById(R.id.tv_addr).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("云南省"));
    }

    @Test
    public void choosingAnAddressAtCheckoutReturnsIt() {
        AddressManageActivity list = addresses(true);
        waitForText(list, "翠湖南路1号");
        // In picking mode a row tap finishes the list at once, with the Address as a serializable
        // extra under "address".
        row(list, "翠湖南路1号").performClick();
        assertTrue(list.isFinishing());
        Address chosen = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals("翠湖南路1号", chosen.street);
        assertEquals("张小游", chosen.name);
    }

    @Test
    public void addressFormChecksEachFieldAndShowsServerRefusal() {
        // Started without an intent, the form is in add mode, and each save names the first
        // missing field in the order name, detail, phone, area.
        AddOrEditAddrActivity form = Robolectric.buildActivity(AddOrEditAddrActivity.class).setup().get();
        View save = form.findViewById(R.id.imb_action);
        save.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "李四");
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_detail, "天府大道100号");
        save.performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        // "12" is not empty, so it passes the form's own checks and only the backend rejects its
        // format.
        type(form, R.id.et_phone, "12");
        save.performClick();
        assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.tv_addr)).setText("四川省 成都市 武侯区");
        save.performClick();
        // The format refusal comes back from the backend as a toast, and the form stays open.
        waitForToast("联系电话格式不正确");
        assertFalse(form.isFinishing());
    }

    @Test
    public void fundFlowShowsIncomeAndWithdrawal() {
        FundActivity activity = Robolectric.buildActivity(FundActivity.class).setup().get();
        // Waiting for one entry's number makes sure the list has loaded before the whole screen is
        // read.
        waitForText(activity, "单号：F202403010003");
        String shown = texts(activity);
        // A withdrawal is shown with a minus sign and a top-up with a plus, each with one decimal
        // and the unit 元.
        assertTrue(shown.contains("提现到银行卡|-100.0元|单号：F202403010003"));
        assertTrue(shown.contains("账户充值|+1000.0元|单号：F202401050001"));
    }

    @Test
    public void pointsShowEarnedAndSpentOnTheirTabs() {
        IntegralActivity activity = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        waitForText(activity, "积分收入|注册赠送|500|2024-01-05");
        // The income tab is shown first, so spending entries must not appear until the spend tab
        // is chosen.
        assertTrue(texts(activity).contains("确认收货奖励|180"));
        assertFalse(texts(activity).contains("下单抵扣"));
        activity.findViewById(R.id.tv_spend).performClick();
        waitForText(activity, "积分扣除|下单抵扣|100|2024-02-20");
        // Switching to the spend tab replaces the income rows instead of adding to them.
        assertFalse(texts(activity).contains("注册赠送"));
    }

    /** Posts a comment through SubmitCommentActivity, started with its caller's extras. */
    private void comment(Intent intent, String content) {
        // The rating is set before submitting because submitting without one is refused with a
        // prompt to rate.
        SubmitCommentActivity activity = start(SubmitCommentActivity.class, intent);
        ((RatingBar) activity.findViewById(R.id.rb_stars)).setRating(4);
        type(activity, R.id.et_content, content);
        activity.findViewById(R.id.tv_action).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void myCommentsListTourAndShopComments() {
        // The caller's extras choose the target: score_key names the score field, contentId or
        // orderId names the item, and url comes from string resources.
        Intent spot = new Intent(RuntimeEnvironment.getApplication(), SubmitCommentActivity.class)
                .putExtra("score_key", "score").putExtra("contentId", "101")
                .putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.tour_spot_add_comment));
        comment(spot, "石林很壮观，下次还来");
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), SubmitCommentActivity.class)
                .putExtra("score_key", "serviceScore").putExtra("orderId", "1503")
                .putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.shop_add_comment));
        comment(shop, "茶叶很香，发货快");

        CommentActivity menu = Robolectric.buildActivity(CommentActivity.class).setup().get();
        menu.findViewById(R.id.tv_tour).performClick();
        TourismCommentActivity tour = next(menu, TourismCommentActivity.class);
        waitForText(tour, "共1条评论|石林很壮观，下次还来|");
        // The rating of 4 is shown as 4.0, and a comment posted a moment ago is labelled 刚刚.
        assertTrue(texts(tour).contains("评分|4.0|刚刚"));
        menu.findViewById(R.id.tv_goods).performClick();
        GoodsCommentActivity goods = next(menu, GoodsCommentActivity.class);
        waitForText(goods, "共1条评论|茶叶很香，发货快|");
    }

    /**
     * Encodes a blank 40 by 30 ARGB bitmap as PNG bytes. PNG is lossless, so the quality of 100
     * has no effect.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void myComplaintsListOrderAndGuideComplaintsAndOpenTheirPhotos() throws Exception {
        // an order complaint with a photo from the gallery, as GoodsOrderFragment starts it
        Intent issueIntent = new Intent(RuntimeEnvironment.getApplication(), GoodsIssueActivity.class).putExtra("id", "1501");
        GoodsIssueActivity issue = start(GoodsIssueActivity.class, issueIntent);
        texts(issue);
        ((GridView) issue.findViewById(R.id.gv)).getChildAt(0).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        Intent pick = shadowOf(issue).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver returns the PNG bytes for this content URI, so reading the picked
        // photo gets a real image.
        shadowOf(issue.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The photo upload happens on its own and reports with a toast before the complaint text
        // is even typed.
        waitForToast("上传成功");
        type(issue, R.id.et_content, "快递外包装破损");
        issue.findViewById(R.id.btn_commit).performClick();
        waitFor(issue::isFinishing);
        // a guide complaint with two photos, as GuideIssueActivity posts it
        String image = Base64.getEncoder().encodeToString(png());
        // The first upload, sent without tourComplainId, makes a new complaint and returns its id.
        String id = new JSONObject(serverObj("tour_upload_complain_image", "token", token, "planCityId", "1613", "image", image, "ext", "jpg")).getString("id");
        // The second upload passes that id as tourComplainId, so both photos belong to one
        // complaint.
        serverObj("tour_upload_complain_image", "token", token, "planCityId", "1613", "tourComplainId", id, "image", image, "ext", "jpg");
        // Posting the text under the same id gives the complaint whose grid later holds the two
        // photos.
        serverObj("tour_order_complain", "token", token, "planCityId", "1613", "id", id, "complain", "导游迟到一小时", "appName", "TOUR");

        RightActivity menu = Robolectric.buildActivity(RightActivity.class).setup().get();
        menu.findViewById(R.id.tv_goods).performClick();
        GoodsRightActivity goods = next(menu, GoodsRightActivity.class);
        waitForText(goods, "订单号：S202403050001|快递外包装破损|");
        row(goods, "快递外包装破损").findViewById(R.id.iv_single).performClick();
        ImagesActivity viewer = next(goods, ImagesActivity.class);
        // The viewer counts from one, so the only photo shows as 1 / 1.
        assertTrue(texts(viewer).contains("查看图片(1 / 1)"));

        menu.findViewById(R.id.tv_tour).performClick();
        TourRightActivity tour = next(menu, TourRightActivity.class);
        waitForText(tour, "大理市|导游迟到一小时|");
        GridView grid = row(tour, "导游迟到一小时").findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1, the second photo, opens the viewer at 2 / 2.
        grid.performItemClick(null, 1, 1);
        viewer = next(tour, ImagesActivity.class);
        assertTrue(texts(viewer).contains("查看图片(2 / 2)"));
    }

    @Test
    public void photosArriveWhenTheScreenWasRecreatedWhileTheCameraOrGalleryWasOpen() {
        ActivityController<RefundActivity> refundController = Robolectric.buildActivity(RefundActivity.class).setup();
        refundController.get().findViewById(R.id.iv_take_picture).performClick();
        Intent camera = shadowOf(refundController.get()).getNextStartedActivityForResult().intent;
        // The activity is recreated while the camera is open, and the result then goes to the new
        // instance, not the one that launched the camera.
        RefundActivity refund = refundController.recreate().get();
        // The camera's answer is a thumbnail bitmap in the "data" extra, not a URI.
        shadowOf(refund).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The prompt text is hidden once a picture is set, which is how the new instance shows
        // that the photo arrived.
        waitFor(() -> refund.findViewById(R.id.tv_picture_text).getVisibility() == View.GONE);

        Intent issueIntent = new Intent(RuntimeEnvironment.getApplication(), GoodsIssueActivity.class).putExtra("id", "1502");
        ActivityController<GoodsIssueActivity> issueController = Robolectric.buildActivity(GoodsIssueActivity.class, issueIntent).setup();
        texts(issueController.get());
        ((GridView) issueController.get().findViewById(R.id.gv)).getChildAt(0).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        Intent pick = shadowOf(issueController.get()).getNextStartedActivityForResult().intent;
        // The same check for the gallery path: the screen is recreated before the picked URI comes
        // back.
        GoodsIssueActivity issue = issueController.recreate().get();
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(issue.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitForToast("上传成功");
    }

    @Test
    public void sharedSpotsShowOnceAfterRefresh() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        waitForText(activity, "石林风景区|2024-01-31|");
        assertTrue(texts(activity).contains("洱海"));
        ((XRecyclerView) activity.findViewById(R.id.recyclerview)).refresh();
        // No new text appears after a refresh to wait on, so the test waits a fixed 1.5 seconds of
        // wall time for the reply.
        long replied = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > replied);
        String shown = texts(activity);
        // The spot name appears only once when its first and last positions match. If the refresh
        // appended rows instead of replacing them, lastIndexOf would be larger.
        assertEquals(shown.indexOf("石林风景区"), shown.lastIndexOf("石林风景区"));
    }

    private CenterActivity centre() {
        // setup runs create, start and resume, so the header is already drawn from the stored
        // profile.
        return Robolectric.buildActivity(CenterActivity.class).setup().get();
    }

    @Test
    public void headerShowsProfileAndEachRowOpensItsScreen() {
        CenterActivity centre = centre();
        assertEquals("小游", text(centre, R.id.tv_username));
        // The age comes from Utils.getAge with birth year 1990, followed by the member's city.
        assertEquals(Utils.getAge(1990) + "岁 / 昆明市", text(centre, R.id.tv_residence));

        // Rows and screens are parallel arrays, so the row at each index must open the screen at
        // the same index.
        int[] rows = {R.id.tv_order, R.id.tv_money, R.id.tv_contacts, R.id.tv_integral, R.id.tv_comment, R.id.tv_right, R.id.tv_share, R.id.tv_addr};
        Class<?>[] screens = {OrderActivity.class, FundActivity.class, ContractListActivity.class, IntegralActivity.class,
                CommentActivity.class, RightActivity.class, ShareActivity.class, AddressManageActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            next = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The last row opened is the address list. The default of true in getBooleanExtra means
        // this passes only if "is_chosen" was sent as false.
        assertFalse(next.getBooleanExtra("is_chosen", true));

        centre.findViewById(R.id.imb_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(centre).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Back does not close the centre, and the switch action is checked as the most recent
        // broadcast sent.
        centre.onBackPressed();
        assertFalse(centre.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(BroadcastUtils.ACTION_SWITCH, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void returningFromPersonalInfoRedrawsTheHeaderAndLogoutOpensLogin() throws Exception {
        // With the birthday blanked, the residence line drops the age and shows only the city.
        sp().putData(new JSONObject(sp().getString("data", "")).put("birthday", "").toString());
        CenterActivity centre = centre();
        assertEquals("昆明市", text(centre, R.id.tv_residence));
        centre.findViewById(R.id.iv_avatar).performClick();
        Intent info = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        // Preferences are changed as the info screen would change them before returning, and the
        // OK result makes the header redraw from them.
        sp().putData(new JSONObject(sp().getString("data", "")).put("nickname", "大游").put("city", "大理市").toString());
        shadowOf(centre).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals("大游", text(centre, R.id.tv_username));
        assertEquals("大理市", text(centre, R.id.tv_residence));

        centre.findViewById(R.id.imb_setting).performClick();
        Intent setting = shadowOf(centre).getNextStartedActivityForResult().intent;
        // Clearing preferences mimics a logout in settings, so the OK result closes the centre and
        // opens the login screen.
        sp().clear();
        shadowOf(centre).receiveResult(setting, Activity.RESULT_OK, null);
        assertTrue(centre.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
