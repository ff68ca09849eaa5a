/*
 * Robolectric tests for the tour-plan flows: the plan basket, the two-step plan form, ID card
 * upload, a plan's tourists, tour orders and payment, plan detail and sign-in, guide invitation,
 * contracts and hand signatures, complaints with photos and guide ratings. login() stores the
 * member's login reply before each test. Helpers such as submittedPlan and consultPlan build
 * server state directly through serverReply, so a screen opens on a plan in a known status.
 * Screens are started from intents and driven through their views and dialogs. Results are checked
 * both on screen and by reading the plan back with plan(). Recreation tests use an
 * ActivityController so that a result arrives at a new instance of the screen.
 */
package com.dortelin.tripmanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.dortelin.tripmanager.activity.center.ContractActivity;
import com.dortelin.tripmanager.activity.center.GuideIssueActivity;
import com.dortelin.tripmanager.activity.center.OrderActivity;
import com.dortelin.tripmanager.activity.center.SubmitGuideCommentActivity;
import com.dortelin.tripmanager.activity.tourism.AuthTouristActivity;
import com.dortelin.tripmanager.activity.tourism.ChooseGuideActivity;
import com.dortelin.tripmanager.activity.tourism.ContractListActivity;
import com.dortelin.tripmanager.activity.tourism.CustomActivity;
import com.dortelin.tripmanager.activity.tourism.IDCardQualificationActivity;
import com.dortelin.tripmanager.activity.tourism.MakePlanActivity;
import com.dortelin.tripmanager.activity.tourism.PlanDetailActivity;
import com.dortelin.tripmanager.activity.tourism.PlanListActivity;
import com.dortelin.tripmanager.activity.tourism.PlanOrderDetailActivity;
import com.dortelin.tripmanager.activity.tourism.SignActivity;
import com.dortelin.tripmanager.activity.tourism.TouristInfoActivity;
import com.dortelin.tripmanager.bean.IDCardBean;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.views.LinePathView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E11: basket, make a plan, tourists, tour orders, plan detail, guides, contracts, signatures, complaints, ratings. */
public class PlansTest extends BackendTestBase {

    @Before
    public void login() {
        // optString returns the obj as text, which sp() stores as the logged-in member's data for
        // the screens below.
        sp().putData(serverReply("uc_login", "username", "13800000000", "password", "123456").optString("obj"));
    }

    // helpers

    private static JSONObject plan(String id) throws Exception {
        // Reads a plan's current state from the server, so assertions see what the screens wrote
        // and not only what they displayed.
        return serverReply("tour_get_plan", "planId", id).getJSONObject("obj");
    }

    /** A plan submitted for one tourist from the basket (spot 106 added): status SUBMIT. */
    private static JSONObject submittedPlan() throws Exception {
        // Spot 106 goes into the basket first, and the submit call then turns the basket into a
        // plan.
        serverReply("tour_plan_add", "tourId", "106");
        // The plan runs two days from the given start date, with one tourist, a budget of 300 and
        // the FREE tour type; the reply's obj is the new plan, including its id and planNo.
        return serverReply("tour_plan_submit", "days", "2", "startDayString", "2025-05-01",
                "nums", "1", "budget", "300", "tourType", "FREE").getJSONObject("obj");
    }

    /** A submitted plan whose tourist is uploaded: status CONSULT, with a contract to sign. */
    private static String consultPlan() throws Exception {
        String id = submittedPlan().getString("id");
        // Uploading the only tourist's card with short base64 photo data moves the plan from
        // SUBMIT to CONSULT, the same step idCardWithBothPhotosIsUploadedAndCompletesThePlan
        // checks through the screen.
        serverObj("tour_auth_tourist", "planId", id, "name", "王五", "idNum", "53010219900101001X",
                "frontBase64", "AAAA", "frontExt", "jpg", "backBase64", "AAAA", "backExt", "jpg");
        return id;
    }

    private static View screen(Activity a) {
        // Searches start at the decor view so that text anywhere in the activity's window is
        // found.
        return a.getWindow().getDecorView();
    }

    private static View row(Activity a, String text) {
        // The parent of the view showing the text is taken as its row, which relies on the text
        // sitting directly inside the row's root layout.
        return (View) find(screen(a), text).getParent();
    }

    private static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras come as name-value pairs; an odd count fails on the last name with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(c, intent);
    }

    private static Dialog dialog() {
        // This is always the most recently shown dialog, so each call must follow the action that
        // opens the intended one.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // R.id.tv_ok is the confirm button of the confirmation dialogs used throughout these
        // tests.
        dialog().findViewById(R.id.tv_ok).performClick();
    }

    private static File png() throws Exception {
        // Writes a real 20 by 20 PNG to the cache dir on each call, so the URI returned from the
        // gallery points at decodable image data.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the card photo for ll_front or ll_back from the gallery. */
    private static void pickPhoto(IDCardQualificationActivity a, int side, int image) throws Exception {
        // Tapping a card side opens a chooser, and its first item is taken as the gallery entry.
        a.findViewById(side).performClick();
        ((ViewGroup) dialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // The gallery request is answered with the PNG's file URI; a non-null tag on the image
        // view is what the wait treats as the photo having been taken up.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitFor(() -> a.findViewById(image).getTag() != null);
    }

    private static void sign(LinePathView pad) {
        // Down, move and up with the same timestamp draw one stroke from (5,5) through (30,20) to
        // (40,30), so the pad holds a signature.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    /** Scrolls the list until a row shows the text. */
    private static void waitForRow(Activity a, String text) {
        // RecyclerView lays out only the rows in view, so each position is scrolled to and the
        // main looper idled before the laid-out texts are searched; waitFor repeats the whole
        // sweep while it returns false.
        waitFor(() -> {
            RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
            // A missing adapter ends the sweep with false, so the next poll simply tries again.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                if (textsAsLaidOut(screen(a)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The tour orders tab, scrolled to the finished order. */
    private static OrderActivity tourOrders(String text) {
        OrderActivity a = start(OrderActivity.class);
        // The tour orders tab is selected by tapping its label before its rows are searched.
        find(screen(a), "旅游订单").performClick();
        waitForRow(a, text);
        return a;
    }

    // E1 plan basket

    @Test
    public void basketListsSpotsByCityDeletesOneAndLeadsToMakePlan() {
        serverReply("tour_plan_add", "tourId", "201");
        serverReply("tour_plan_add", "tourId", "105");
        PlanListActivity a = start(PlanListActivity.class);
        waitForText(a, "大理市|");
        // A long press on the spot's row asks to delete it; confirming deletes it on the server,
        // and the row must then leave the list.
        row(a, "大理古城").performLongClick();
        confirm();
        waitForToastContaining("删除成功");
        waitFor(() -> !texts(a).contains("大理古城"));

        // The custom button must start MakePlanActivity with the basket order as a CREATE-status
        // bean together with its id.
        a.findViewById(R.id.btn_custom).performClick();
        Intent intent = next();
        assertEquals(MakePlanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CREATE", ((PlanOrderBean) intent.getSerializableExtra("bean")).status);
        assertNotNull(intent.getStringExtra("id"));
    }

    // E2 make a plan

    @Test
    public void makePlanStep1SubmitsTripAndStep2ListsTouristsToUpload() throws Exception {
        serverReply("tour_plan_add", "tourId", "104");
        // The basket is read as the first CREATE-status order, and its id and bean are passed to
        // the form as PlanListActivity passes them.
        JSONObject basket = serverReply("tour_plan_order", "status", "CREATE").getJSONObject("obj").getJSONArray("content").getJSONObject(0);
        // The form's choices depend on dictionary data, so the test waits until the dictionary
        // table has rows.
        waitFor(() -> MyApplication.getDaoSession().getDictionaryBeanDao().count() > 0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MakePlanActivity.class)
                .putExtra("id", basket.getString("id")).putExtra("bean", PlanOrderBean.getBean(basket));
        MakePlanActivity a = start(MakePlanActivity.class, start);
        // Each picker is opened and committed with its preselected value, filling the days, the
        // tourist count and the tour type.
        for (int id : new int[]{R.id.tv_days, R.id.tv_num, R.id.tv_types}) {
            a.findViewById(id).performClick();
            dialog().findViewById(R.id.tv_commit).performClick();
        }
        a.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // The month in updateDate is zero-based, so 4 is May, and the plan's startDay must read
        // 2025-05-01.
        date.updateDate(2025, 4, 1);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        // With every field but the budget filled, next stays disabled; typing the budget is what
        // enables it.
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        type(a, R.id.et_money, "300");
        a.findViewById(R.id.btn_next).performClick();

        // Step 2 must show one row per tourist, each still without an uploaded card.
        waitForText(a, "1号游客身份认证");
        assertTrue(texts(a).contains("未上传"));
        JSONObject plan = plan(basket.getString("id"));
        assertEquals("SUBMIT", plan.getString("status"));
        assertEquals("2025-05-01", plan.getString("startDay"));
        // Any of the three tour type codes is accepted, so the picker's default choice is not
        // pinned by this test.
        assertTrue(plan.getString("tourType").matches("FREE|GROUP|HALF"));

        row(a, "1号游客身份认证").performClick();
        Intent upload = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(IDCardQualificationActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(basket.getString("id"), upload.getStringExtra("id"));
        // the card is uploaded; coming back, all tourists are there and the closing notice shows
        serverReply("tour_auth_tourist", "planId", basket.getString("id"), "name", "钱七", "idNum", "530102199303030033",
                "frontBase64", "AAAA", "frontExt", "jpg", "backBase64", "AAAA", "backExt", "jpg");
        // Answering the upload request with RESULT_OK makes the screen look at its tourists again
        // after the card was stored on the server above.
        shadowOf(a).receiveResult(upload, Activity.RESULT_OK, null);
        waitFor(() -> dialog().findViewById(R.id.tv_message) != null && dialog().isShowing());
        assertTrue(texts(dialog().findViewById(R.id.tv_message)).contains("客服将在24小时内"));
        confirm();
        // Confirming the notice must finish the form with RESULT_OK for the screen that opened it.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void makePlanStep1ShowsTheStoredTourType() throws Exception {
        waitFor(() -> MyApplication.getDaoSession().getDictionaryBeanDao().count() > 0);
        MakePlanActivity a = start(MakePlanActivity.class, new Intent()
                .putExtra("id", "1603").putExtra("bean", PlanOrderBean.getBean(plan("1603"))));
        // The tour type stored on plan 1603 must be shown as its dictionary label when the form
        // opens, instead of a picker default.
        assertEquals("跟团游", text(a, R.id.tv_types));
    }

    // E3 ID card

    @Test
    public void idCardWithBothPhotosIsUploadedAndCompletesThePlan() throws Exception {
        // A fresh SUBMIT plan is used, so uploading its only tourist moves it to CONSULT.
        String planId = submittedPlan().getString("id");
        IDCardQualificationActivity a = start(IDCardQualificationActivity.class, "id", planId);
        type(a, R.id.et_realname, "赵六");
        type(a, R.id.et_card_num, "530102199202020021");
        pickPhoto(a, R.id.ll_front, R.id.iv_card_front);
        // Commit stays disabled until the name, the number and both photos are present.
        assertFalse("missing back photo", a.findViewById(R.id.btn_commit).isEnabled());
        pickPhoto(a, R.id.ll_back, R.id.iv_card_back);
        assertTrue(a.findViewById(R.id.btn_commit).isEnabled());
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The uploaded name is read back from the server's tourist list, and the plan status must
        // have advanced.
        JSONArray tourists = serverReply("tour_get_tourists", "planId", planId).getJSONArray("obj");
        assertEquals("赵六", tourists.getJSONObject(0).getString("name"));
        assertEquals("CONSULT", plan(planId).getString("status"));
    }

    @Test
    public void idCardPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
        // Built through a controller so that the screen can be recreated between opening the
        // gallery and receiving its answer.
        ActivityController<IDCardQualificationActivity> c = Robolectric.buildActivity(IDCardQualificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IDCardQualificationActivity.class).putExtra("id", "1602")).setup();
        c.get().findViewById(R.id.ll_front).performClick();
        ((ViewGroup) dialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        // the system recreates the screen while the gallery is in front
        IDCardQualificationActivity a = c.recreate().get();
        // Request code 291 is passed straight to onActivityResult on the new instance; the photo
        // must land on the front image and not the back, so the side being picked has to survive
        // recreation.
        a.onActivityResult(291, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitFor(() -> a.findViewById(R.id.iv_card_front).getTag() != null);
        assertNull(a.findViewById(R.id.iv_card_back).getTag());
    }

    @Test
    public void idCardChecksNumberFormatAndMissingPhotos() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IDCardQualificationActivity.class).putExtra("id", "1602");
        IDCardQualificationActivity a = start(IDCardQualificationActivity.class, start);
        type(a, R.id.et_realname, "赵六");
        // A five-digit number with no photos keeps the button disabled, so the number check is not
        // reached yet.
        type(a, R.id.et_card_num, "12345");
        assertFalse("no photos yet", a.findViewById(R.id.btn_commit).isEnabled());

        // Passing an existing tourist's bean opens the screen with that tourist's data, and commit
        // can then be pressed, so the number check itself runs.
        IDCardBean bean = IDCardBean.getBean(serverReply("tour_get_tourists", "planId", "1602").getJSONArray("obj").getJSONObject(0));
        start.putExtra("bean", bean);
        a = start(IDCardQualificationActivity.class, start);
        // Seventeen digits, one short of an 18-digit ID number: a toast must ask for a correct
        // number, and the screen must stay open.
        type(a, R.id.et_card_num, "53010219900520001");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    // E4 tourists of a plan

    @Test
    public void touristInfoShowsAuditStateOpensApprovedCardReadOnlyAndConfirms() {
        waitFor(() -> MyApplication.getDaoSession().getDictionaryBeanDao().count() > 0);
        TouristInfoActivity a = start(TouristInfoActivity.class, "id", "1602");
        waitForText(a, "李彩云");
        // The tourist's row must show the approved audit state right after the name.
        assertTrue(texts(a).contains("李彩云|审核通过|"));
        row(a, "李彩云").performClick();
        // An approved card opens in browse mode, and in that mode the commit button is hidden.
        Intent card = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(card.getBooleanExtra("is_browse_mode", false));
        IDCardQualificationActivity view = start(IDCardQualificationActivity.class, card);
        assertEquals(View.GONE, view.findViewById(R.id.btn_commit).getVisibility());

        // Confirming the tourists shows the same closing notice as the plan form, then finishes
        // with RESULT_OK.
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(texts(dialog().findViewById(R.id.tv_message)).contains("客服将在24小时内"));
        confirm();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // E5 tour orders

    @Test
    public void tourOrderPayGetsTheUnpaidAnswerAndCancelCancels() throws Exception {
        // A SUBMIT plan is created first, so the orders list holds a cancellable order as well as
        // the unpaid order with the fixed number.
        JSONObject submitted = submittedPlan();
        OrderActivity a = tourOrders("订单号：P202403120003");
        // The order row must span the list's full width.
        assertEquals(a.findViewById(R.id.recyclerview).getWidth(), row(a, "订单号：P202403120003").getWidth());
        find(row(a, "订单号：P202403120003"), "去付款").performClick();
        // The payment dialog shows the 600.0 amount; paying gets the unpaid answer, so a
        // cancelled-payment toast appears and plan 1604 stays UNPAID.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("￥600.0"));
        dialog().findViewById(R.id.btn_pay).performClick();
        waitForToastContaining("取消支付");
        assertEquals("UNPAID", plan("1604").getString("status"));

        String planNo = "订单号：" + submitted.getString("planNo");
        // The new order may sit outside the rows in view, so the list is swept again for its
        // number.
        waitForRow(a, planNo);
        find(row(a, planNo), "取消订单").performClick();
        confirm();
        // After cancelling, the row must still be found but must no longer offer cancel, and the
        // server status must be CANCEL.
        waitFor(() -> find(screen(a), planNo) != null && !texts(row(a, planNo)).contains("取消订单"));
        assertEquals("CANCEL", plan(submitted.getString("id")).getString("status"));
    }

    // E6 plan detail

    @Test
    public void planDetailAllowsTheStartThenSignsInAtASpot() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("id", "1602");
        // Opened without a city id, plan 1602 offers the start; agreeing must finish the screen
        // and set the plan's second city to DOING.
        PlanDetailActivity a = start(PlanDetailActivity.class, start);
        waitForText(a, "同意开始");
        row(a, "同意开始").performClick();
        confirm();
        waitFor(a::isFinishing);
        assertEquals("DOING", plan("1602").getJSONArray("planCities").getJSONObject(1).getString("status"));

        // With plan_city_id 1613 the detail shows that city's spots together with their sign-in
        // state.
        start.putExtra("plan_city_id", "1613");
        a = start(PlanDetailActivity.class, start);
        waitForText(a, "未签到");
        row(a, "未签到").performClick();
        Intent signIn = next();
        // Sign-in uses the center package's SignActivity, not the tourism SignActivity used for
        // contract signatures.
        assertEquals(com.dortelin.tripmanager.activity.center.SignActivity.class.getName(), signIn.getComponent().getClassName());
        Activity s = start(com.dortelin.tripmanager.activity.center.SignActivity.class, signIn);
        assertTrue(texts(s).contains("大理古城"));
        s.findViewById(R.id.btn_sign).performClick();
        waitFor(s::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Reopening with the same intent loads the plan again, and the spot must now read as
        // signed in.
        a = start(PlanDetailActivity.class, start);
        waitForText(a, "已签到");
    }

    @Test
    public void planDetailPaysUnpaidOrderWithTheUnpaidAnswer() throws Exception {
        PlanDetailActivity a = start(PlanDetailActivity.class, "id", "1604");
        // For the unpaid plan 1604 the action button carries the 600.0 amount, and paying gets the
        // same unpaid answer as in the orders list.
        waitForText(a, "支 付（600.0元）");
        a.findViewById(R.id.btn_operation).performClick();
        dialog().findViewById(R.id.btn_pay).performClick();
        waitForToastContaining("取消支付");
        assertEquals("UNPAID", plan("1604").getString("status"));
    }

    @Test
    public void planOrderDetailVariantListsSignedSpotsAndOpensOne() {
        // Plan 1603's signed spot row must open that spot with id 302.
        Activity a = start(PlanOrderDetailActivity.class, "id", "1603");
        waitForText(a, "玉龙雪山");
        assertTrue(texts(a).contains("已签到"));
        row(a, "玉龙雪山").performClick();
        assertEquals("302", next().getStringExtra("id"));
    }

    @Test
    public void planOrderDetailVariantRowsFollowTheReloadedStatus() {
        Activity a = start(PlanOrderDetailActivity.class, "id", "1602");
        waitForText(a, "大理市");
        // the stand-in never changes whether an order is paid, so the reload is pointed at an unpaid one
        a.setIntent(new Intent().putExtra("id", "1604"));
        ((XRecyclerView) a.findViewById(R.id.recyclerview)).refresh();
        // A refresh must replace the rows rather than add to them: the new city appears, the old
        // one is gone, and the unpaid order offers no guide choice.
        waitFor(() -> texts(a).contains("成都市") && !texts(a).contains("大理市"));
        assertFalse(texts(a).contains("选择导游"));
    }

    @Test
    public void ordersWithoutCitiesAndStopsWithoutASpotStillParse() throws Exception {
        // An order with no city list parses to an empty list, and a stop with only an id and a
        // name parses with no spot object.
        assertTrue(PlanOrderBean.getBean(new JSONObject("{\"id\":\"1\",\"status\":\"CREATE\"}")).list.isEmpty());
        PlanCityBean city = PlanCityBean.getBean(new JSONObject("{\"id\":\"2\",\"planItemses\":[{\"id\":\"3\",\"name\":\"自由活动\"}]}"));
        assertEquals("自由活动", city.planItemList.get(0).name);
    }

    // E7 choose a guide

    @Test
    public void chooseGuideInvitesAGuideForTheCity() throws Exception {
        // Id 1612 is a plan city; only guides for that city may be listed, so the other guide must
        // be absent.
        ChooseGuideActivity a = start(ChooseGuideActivity.class, "id", "1612");
        waitForText(a, "段伟");
        assertFalse(texts(a).contains("和志强"));
        // Inviting the listed guide must finish with RESULT_OK and move the plan's first city to
        // WILLDONE.
        find(screen(a), "邀请").performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("WILLDONE", plan("1602").getJSONArray("planCities").getJSONObject(0).getString("status"));
    }

    // E8 / E9 contracts and signatures

    @Test
    public void contractListOpensASignedContractWithoutSigning() {
        ContractListActivity a = start(ContractListActivity.class);
        // The contract row is found by sweeping the list; opening it passes the plan id and
        // is_signed, and the contract screen must then hide its sign action.
        waitForRow(a, "旅游合同：丽江市3日游");
        row(a, "旅游合同：丽江市3日游").performClick();
        Intent open = next();
        assertEquals("1603", open.getStringExtra("id"));
        assertTrue(open.getBooleanExtra("is_signed", false));
        ContractActivity c = start(ContractActivity.class, open);
        assertTrue(texts(c).contains("旅游服务合同"));
        assertEquals(View.GONE, c.findViewById(R.id.tv_action).getVisibility());
    }

    @Test
    public void consultedPlanIsSignedByHandThroughTheContract() throws Exception {
        // consultPlan leaves the plan in CONSULT, where the detail action is the sign confirmation
        // leading to the contract.
        String planId = consultPlan();
        PlanDetailActivity a = start(PlanDetailActivity.class, "id", planId);
        waitForText(a, "确 认 签 字");
        a.findViewById(R.id.btn_operation).performClick();
        ContractActivity c = start(ContractActivity.class, next());
        c.findViewById(R.id.tv_action).performClick();
        Intent signIntent = shadowOf(c).getNextStartedActivityForResult().intent;
        SignActivity s = start(SignActivity.class, signIntent);
        sign((LinePathView) s.findViewById(R.id.paintView));
        // saving fails while a file stands where the folder goes: the user is told and may sign again
        File folder = new File(Environment.getExternalStorageDirectory(), s.getString(R.string.app_name));
        // A plain file with the app's name in external storage takes the place of the folder the
        // signature is saved into; after the failure toast the latest dialog must be closed, and
        // deleting the file lets the second save go through.
        assertTrue(folder.createNewFile());
        s.findViewById(R.id.imb_action).performClick();
        waitForToast("签名保存失败");
        assertFalse(dialog().isShowing());
        assertTrue(folder.delete());
        s.findViewById(R.id.imb_action).performClick();
        waitFor(s::isFinishing);
        // A successful save moves the plan on to UNPAID, and the contract screen must close once
        // the sign screen returns RESULT_OK.
        assertEquals("UNPAID", plan(planId).getString("status"));
        shadowOf(c).receiveResult(signIntent, Activity.RESULT_OK, null);
        assertTrue(c.isFinishing());
    }

    @Test
    public void customRouteHandsThePlanOnToTouristsAndSignature() throws Exception {
        // Spot 103 goes into the basket before the route form opens.
        serverReply("tour_plan_add", "tourId", "103");
        CustomActivity a = start(CustomActivity.class);
        a.findViewById(R.id.tv_days).performClick();
        ((WheelView) dialog().findViewById(R.id.wv)).setCurrentItem(3);
        // Wheel position 3 is committed as the day count, which the created plan must report as 3
        // days.
        dialog().findViewById(R.id.tv_commit).performClick();
        a.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) dialog()).onClick(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Zero tourists is refused with a toast and no screen is started; with one tourist the
        // form creates the plan and starts the tourist step with the new plan id.
        type(a, R.id.et_person_num, "0");
        a.findViewById(R.id.btn_next).performClick();
        waitForToast("请选择出行人数");
        assertNull(shadowOf(a).peekNextStartedActivity());
        type(a, R.id.et_person_num, "1");
        a.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent auth = next();
        String planId = auth.getStringExtra("id");
        assertEquals("3", plan(planId).getString("days"));

        // The tourist step must open the card upload for the same plan, and its next button must
        // lead to the tourism SignActivity with that plan id.
        AuthTouristActivity t = start(AuthTouristActivity.class, auth);
        waitForText(t, "1号游客身份认证");
        row(t, "1号游客身份认证").performClick();
        assertEquals(planId, next().getStringExtra("id"));
        t.findViewById(R.id.btn_next).performClick();
        Intent signIntent = next();
        assertEquals(SignActivity.class.getName(), signIntent.getComponent().getClassName());
        assertEquals(planId, signIntent.getStringExtra("id"));
    }

    // E10 / E11 complaints and ratings

    @Test
    public void finishedOrderComplaintWithPhotoIsSubmitted() throws Exception {
        // The finished order is the one that offers a complaint action.
        OrderActivity o = tourOrders("投诉|");
        find(screen(o), "投诉").performClick();
        // Complaining first asks which of the order's cities it concerns; the first item must lead
        // to GuideIssueActivity for plan city 1614.
        android.support.v7.app.AlertDialog cities = (android.support.v7.app.AlertDialog) dialog();
        shadowOf(cities.getListView()).performItemClick(0);
        Intent start = next();
        assertEquals(GuideIssueActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("1614", start.getStringExtra("id"));

        GuideIssueActivity a = start(GuideIssueActivity.class, start);
        // Waits until the latest dialog has closed, so the taps below are not made while one is
        // open.
        waitFor(() -> !dialog().isShowing());
        // Committing with empty content is refused with a toast before any photo is needed.
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
        android.widget.GridView gv = (android.widget.GridView) a.findViewById(R.id.gv);
        // The grid's first cell is built from the adapter and clicked to ask for a camera photo;
        // the answer carries a bitmap in the data extra, and an upload-success toast must follow.
        gv.getAdapter().getView(0, null, gv).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitForToastContaining("上传成功");
        type(a, R.id.et_content, "导游迟到");
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        // The newest complaint on page 0 must hold the typed text and exactly one image.
        JSONObject complaint = serverReply("tour_get_complain", "page", "0").getJSONObject("obj").getJSONArray("content").getJSONObject(0);
        assertEquals("导游迟到", complaint.getString("complain"));
        assertEquals(1, complaint.getJSONArray("tourComplainImageList").length());
    }

    @Test
    public void complaintPhotoArrivesWhenTheScreenWasRecreatedWhileTheCameraWasOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideIssueActivity.class).putExtra("id", "1611");
        // The screen is recreated between the camera request and its answer, and the new instance
        // must still take up the photo and upload it.
        ActivityController<GuideIssueActivity> controller = Robolectric.buildActivity(GuideIssueActivity.class, intent).setup();
        waitFor(() -> !dialog().isShowing());
        android.widget.GridView gv = (android.widget.GridView) controller.get().findViewById(R.id.gv);
        gv.getAdapter().getView(0, null, gv).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        GuideIssueActivity a = controller.recreate().get();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        waitForToastContaining("上传成功");
    }

    @Test
    public void finishedOrderGuideIsRated() throws Exception {
        OrderActivity o = tourOrders("投诉|");
        find(screen(o), "评论").performClick();
        // As with complaints, the first city in the chooser opens the rating screen.
        shadowOf(((android.support.v7.app.AlertDialog) dialog()).getListView()).performItemClick(0);
        Intent start = next();
        assertEquals(SubmitGuideCommentActivity.class.getName(), start.getComponent().getClassName());

        SubmitGuideCommentActivity a = start(SubmitGuideCommentActivity.class, start);
        ((RatingBar) a.findViewById(R.id.rb_stars)).setRating(4);
        // Four stars and a text are submitted, and the comment must then come first in guide 502's
        // comment list on page 0.
        type(a, R.id.et_content, "讲解细致");
        a.findViewById(R.id.tv_action).performClick();
        waitFor(a::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JSONObject guide = serverReply("guide_comment_list", "id", "502", "page", "0").getJSONObject("obj");
        assertEquals("讲解细致", guide.getJSONArray("content").getJSONObject(0).getString("content"));
    }
}
