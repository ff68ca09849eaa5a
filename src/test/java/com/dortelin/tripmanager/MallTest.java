/*
 * Drives the mall screens under Robolectric against the backend reached through serverObj: shop
 * home, goods list, search, detail, cart, checkout, payment, orders and complaints. Each test
 * starts a screen, taps views by their shown text through findShown, click and clickInDialog, and
 * reads back both the screen and the backend's state. Many tests seed their own cart lines, orders
 * or addresses with direct calls, and some cancel or delete them at the end. Order status is
 * checked through orderStatus, whose quiet form can be polled inside waitFor.
 */
package com.dortelin.tripmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.center.AddressManageActivity;
import com.dortelin.tripmanager.activity.center.GoodsIssueActivity;
import com.dortelin.tripmanager.activity.center.OrderActivity;
import com.dortelin.tripmanager.activity.center.SubmitCommentActivity;
import com.dortelin.tripmanager.activity.mall.BalanceActivity;
import com.dortelin.tripmanager.activity.mall.CartActivity;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.mall.GoodsDetailActivity;
import com.dortelin.tripmanager.activity.mall.GoodsListActivity;
import com.dortelin.tripmanager.activity.mall.HtmlActivity;
import com.dortelin.tripmanager.activity.mall.MallActivity;
import com.dortelin.tripmanager.activity.mall.PurchaseActivity;
import com.dortelin.tripmanager.activity.mall.SearchActivity;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.fragment.BalanceStep2Fragment;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.Utils;
import com.google.zxing.client.android.CaptureActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall jobs F1-F9: shop home, goods list, search, detail, cart, checkout, payment, orders, complaints. */
public class MallTest extends BackendTestBase {

    /**
     * Session token, checked against the web view's request headers and its logistics URL.
     */
    private String token;

    @Before
    public void login() throws Exception {
        String profile = serverObj("uc_login", "username", "13800000000", "password", "123456");
        sp().putData(profile);
        token = new JSONObject(profile).getString("token");
        // Clearing earlier toasts makes sure getTextOfLatestToast only sees toasts from this test.
        ShadowToast.reset();
    }

    private String orderStatus(String orderId) throws Exception {
        // Only the first 100 orders are searched, so the result is null both for an unknown id and
        // for an order past that page.
        JSONArray orders = new JSONObject(serverObj("order", "page", "0", "size", "100")).getJSONArray("content");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(orderId)) {
                return orders.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** The first shown text view in the tree whose text is the text, or null. */
    private static TextView findShown(View v, String text) {
        // The search is depth first, parent before children. The text must equal the whole text,
        // and isShown requires the view and all its ancestors to be visible.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findShown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text, the way a finger on it would. */
    private static void click(Activity activity, String text) {
        texts(activity);
        View v = findShown(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        // The text view itself often has no listener, so the click goes to the nearest ancestor
        // with one, such as the row layout around a label.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches only the most recent dialog, so it must be called after the tap that opened
        // that dialog.
        View v = findShown(dialog.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void shopHomeShowsSectionsAndOpensThem() {
        MallActivity mall = start(MallActivity.class, new Intent());
        // The home screen fills in several parts, so the test waits for a price, the pager, a
        // goods name and more than one category child.
        waitFor(() -> texts(mall).contains("￥") && mall.findViewById(R.id.vp) != null
                && texts(mall).contains("玫瑰鲜花饼")
                && ((ViewGroup) mall.findViewById(R.id.fl_cates)).getChildCount() > 1);
        String screen = texts(mall);
        assertTrue(screen, screen.contains("鲜花饼|") && screen.contains("更多|") && screen.contains("特价商品"));
        click(mall, "玫瑰鲜花饼");
        Intent detail = next();
        assertEquals(DetailWebViewActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the goods opens the web detail page with that goods id.
        assertEquals("701", detail.getStringExtra("id"));
        click(mall, "鲜花饼");
        // Tapping a category label opens the list with the category's id.
        assertEquals("61", next().getStringExtra("id"));
        mall.findViewById(R.id.rl_hot).performClick();
        assertEquals("hot", next().getStringExtra("type"));
        mall.findViewById(R.id.imb_cart).performClick();
        assertEquals(CartActivity.class.getName(), next().getComponent().getClassName());
        mall.findViewById(R.id.imb_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
        ViewPager vp = mall.findViewById(R.id.vp);
        ((View) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).performClick();
        assertEquals("702", next().getStringExtra("id"));
        // the carousel advances every 3 s, leaves other posts on the shared handler alone, and
        // stops once the screen's window is gone
        int item = vp.getCurrentItem();
        boolean[] ran = {false};
        Utils.getHandler().postDelayed(() -> ran[0] = true, 4000);
        // Running four seconds of the main looper runs the 3-second advance once and the 4-second
        // post. An item starting at 0 is then 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(item + 1, vp.getCurrentItem());
        assertTrue(ran[0]);
        mall.getWindowManager().removeViewImmediate(mall.getWindow().getDecorView());
        // With the window removed, another four seconds leave the item where it was, so it is
        // still 1 in that example.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(item + 1, vp.getCurrentItem());
    }

    @Test
    public void goodsListByCategoryAndDrawer() {
        GoodsListActivity list = start(GoodsListActivity.class, new Intent().putExtra("id", "61").putExtra("title", "鲜花饼"));
        waitFor(() -> texts(list).contains("玫瑰鲜花饼"));
        // The drawer is filled from a separate category fetch, so the test waits for both the
        // goods and the drawer.
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.ll_drawer)).getChildCount() > 0);
        assertFalse(texts(list).contains("普洱"));
        list.findViewById(R.id.imb_action).performClick();
        ViewGroup drawer = list.findViewById(R.id.ll_drawer);
        assertEquals("普洱茶", ((TextView) drawer.getChildAt(2)).getText().toString());
        // The drawer's third child is the 普洱茶 category, and picking it reloads the list and the
        // title.
        drawer.getChildAt(2).performClick();
        waitFor(() -> texts(list).contains("勐海普洱熟茶"));
        assertFalse(texts(list).contains("玫瑰鲜花饼"));
        assertEquals("普洱茶", text(list, R.id.tv_title));
    }

    @Test
    public void searchKeepsHistoryAndListsMatches() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        EditText et = search.findViewById(R.id.et_search);
        // An empty search is refused with a toast and starts nothing.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        et.setText("普洱");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with text passes the term to the list as "keys".
        assertEquals("普洱", next().getStringExtra("keys"));
        SearchActivity again = start(SearchActivity.class, new Intent());
        // A new search screen shows the earlier term as a history entry, and tapping it starts the
        // same filtered list.
        click(again, "普洱");
        Intent intent = next();
        GoodsListActivity list = start(GoodsListActivity.class, intent);
        waitFor(() -> texts(list).contains("普洱"));
        assertFalse(texts(list).contains("鲜花饼"));
    }

    @Test
    public void detailPageAddsToCartAndBuysNow() throws Exception {
        DetailWebViewActivity detail = start(DetailWebViewActivity.class, new Intent().putExtra("id", "702"));
        WebView web = detail.findViewById(R.id.webview);
        // The page URL is the backend base plus the goods id, and the token travels as a request
        // header.
        assertEquals(HttpHelper.getBaseUrl() + "shop_goods_detail?goodsId=702", shadowOf(web).getLastLoadedUrl());
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        // page repeats the request with the same headers, so the content check goes through the
        // token header as well.
        assertTrue(page(web).contains("勐海普洱熟茶"));
        detail.findViewById(R.id.btn_addtocart).performClick();
        // The quantity dialog starts at 1, so one "+" makes the line's quantity 2.
        clickInDialog("+");
        clickInDialog("确定");
        waitForToast("已加入购物车");
        JSONArray cart = new JSONArray(serverObj("shop_cart_list"));
        // The newest cart line is the last one in the list.
        JSONObject line = cart.getJSONObject(cart.length() - 1);
        assertEquals("702", line.getJSONObject("goods").getString("id"));
        assertEquals(2, line.getInt("quantity"));
        // The line is removed so the cart does not keep this goods after the test.
        serverObj("shop_del_cart", "cartItemId", line.getString("id"));
        detail.findViewById(R.id.btn_purchase).performClick();
        clickInDialog("确定");
        // Buying now opens checkout only after a backend reply, with the bill as JSON in the
        // "data" extra.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent balance = next();
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        JSONObject bill = new JSONObject(balance.getStringExtra("data"));
        assertEquals("702", bill.getJSONArray("billItems").getJSONObject(0).getJSONObject("goods").getString("id"));
    }

    @Test
    public void cartQuantitiesChangeTotalsAndDeleteEmptiesIt() throws Exception {
        serverObj("shop_cart_add", "goodsId", "701", "quantity", "2");
        CartActivity cart = start(CartActivity.class, new Intent());
        TextView amount = cart.findViewById(R.id.tv_amount);
        // Two of goods 701 total ￥79.80 with ￥20.00 saved, so each costs ￥39.90, and one more
        // makes 3 × 39.90 = ￥119.70.
        waitFor(() -> amount.getText().toString().equals("￥79.80"));
        assertEquals("（已省￥20.00）", text(cart, R.id.tv_amount_save));
        click(cart, "+");
        waitFor(() -> amount.getText().toString().equals("￥119.70"));
        // The minus button is labelled with the "—" character, and it takes the total back to two
        // items.
        click(cart, "—");
        waitFor(() -> amount.getText().toString().equals("￥79.80"));
        cart.findViewById(R.id.iv_del).performClick();
        // Deleting the line clears both the shown total and the server cart.
        waitFor(() -> amount.getText().toString().equals("￥0.00"));
        assertEquals(0, new JSONArray(serverObj("shop_cart_list")).length());
    }

    /** F6 and F7: the cart's bill, the default address, the saved order, the unpaid answer, the order list. */
    @Test
    public void checkoutSavesOrderPaymentStaysUnpaidAndOrderIsListed() throws Exception {
        serverObj("shop_cart_add", "goodsId", "704", "quantity", "1");
        CartActivity cart = start(CartActivity.class, new Intent());
        waitFor(() -> !text(cart, R.id.tv_amount).isEmpty());
        cart.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        BalanceActivity balance = start(BalanceActivity.class, next());
        // The checkout fills in the member's default address on its own, so the receiver name
        // shows before anything is tapped.
        waitFor(() -> text(balance, R.id.tv_receiver).equals("张小游"));
        assertTrue(texts(balance).contains("白族扎染围巾"));
        balance.findViewById(R.id.btn_next).performClick();
        // Saving the order moves to the payment step, whose order number view exists only then.
        waitFor(() -> balance.findViewById(R.id.tv_no) != null);
        // The saved order is written into the activity's own intent under "order_data", which the
        // test reads back.
        JSONObject order = new JSONObject(balance.getIntent().getStringExtra("order_data"));
        String orderNo = order.getString("orderNo");
        assertEquals("订单号：" + order.getString("orderNo"), text(balance, R.id.tv_no));
        assertEquals(0, new JSONArray(serverObj("shop_cart_list")).length());

        balance.findViewById(R.id.rl_wechat).performClick();
        balance.findViewById(R.id.btn_pay).performClick();
        // Paying through WeChat here ends with a cancelled-payment toast, and the order stays
        // UNPAID.
        waitForToast("取消支付");
        assertEquals("UNPAID", orderStatus(order.getString("id")));
        BalanceStep2Fragment step2 = (BalanceStep2Fragment) balance.getSupportFragmentManager().findFragmentById(R.id.container);
        // The payment result is given to the step-two fragment directly, with the payment request
        // code and a success result, to reach its success dialog.
        step2.onActivityResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        clickInDialog("查看订单");
        assertEquals(OrderActivity.class.getName(), next().getComponent().getClassName());

        OrderActivity orders = start(OrderActivity.class, new Intent());
        waitFor(() -> texts(orders).contains(orderNo));
        click(orders, "去付款");
        Intent pay = next();
        // The pay button on the order list opens checkout with index 1, and the new screen shows
        // the order's number at once.
        assertEquals(1, pay.getIntExtra("index", 0));
        BalanceActivity payAgain = start(BalanceActivity.class, pay);
        assertTrue(text(payAgain, R.id.tv_no).contains(order.getString("orderNo")));
        click(orders, "取消订单");
        // Cancelling asks for confirmation, and the row leaves the list once the order is
        // CANCELED.
        clickInDialog("是的");
        waitFor(() -> !texts(orders).contains(orderNo));
        assertEquals("CANCELED", orderStatus(order.getString("id")));
    }

    @Test
    public void checkoutWithoutAddressAsksForOneThenTakesThePickedOne() throws Exception {
        JSONArray addresses = new JSONArray(serverObj("uc_addr_list"));
        // Deleting every saved address forces the no-address path of the checkout.
        for (int i = 0; i < addresses.length(); i++) {
            serverObj("uc_del_address", "addressId", addresses.getJSONObject(i).getString("id"));
        }
        String bill = serverObj("shop_clearing", "goodsId", "703", "quantity", "1");
        BalanceActivity balance = start(BalanceActivity.class, new Intent().putExtra("data", bill));
        waitFor(() -> balance.findViewById(R.id.ll_no_address).getVisibility() == View.VISIBLE);
        balance.findViewById(R.id.btn_next).performClick();
        // Without an address the order is refused before anything is sent.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        balance.findViewById(R.id.ll_no_address).performClick();
        Intent pick = next();
        assertEquals(AddressManageActivity.class.getName(), pick.getComponent().getClassName());
        // The no-address panel opens the address list in picking mode.
        assertTrue(pick.getBooleanExtra("is_chosen", false));
        Address address = Address.getAddress(new JSONObject(serverObj("uc_add_address", "consignee", "张小游", "phone", "13800000000",
                "province", "云南省", "city", "昆明市", "district", "五华区", "street", "翠湖南路1号", "def", "true")));
        // The address added on the backend is passed back as the picking result, as a tap in the
        // list would return it.
        shadowOf(balance).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", address));
        assertEquals("云南省昆明市五华区翠湖南路1号", text(balance, R.id.tv_address));
        balance.findViewById(R.id.btn_next).performClick();
        waitFor(() -> balance.findViewById(R.id.tv_no) != null);
        // The saved order is cancelled so it does not stay UNPAID for other tests.
        serverObj("shop_order_cancel", "orderId", new JSONObject(balance.getIntent().getStringExtra("order_data")).getString("id"));
    }

    /** Variants of F4 and F6: the native detail screen and the one-screen checkout. */
    @Test
    public void nativeDetailAndOneScreenCheckoutSaveAnOrder() throws Exception {
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("id", "706"));
        // This screen shows prices with one decimal, the sale price and the price before.
        waitFor(() -> text(detail, R.id.tv_price).equals("￥88.0"));
        assertEquals("￥108.0", text(detail, R.id.tv_price_before));
        // Once the price is in, the latest dialog is no longer showing, and add-to-cart then works
        // with no quantity dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.btn_addtocart).performClick();
        waitForToast("已加入购物车");
        JSONArray cart = new JSONArray(serverObj("shop_cart_list"));
        String ids = cart.getJSONObject(cart.length() - 1).getString("id");
        // One-screen checkout takes the cart line ids as "ids".
        PurchaseActivity purchase = start(PurchaseActivity.class, new Intent().putExtra("ids", ids));
        // The total of ￥98 differs from the ￥88.0 price, and the saved order's amount below
        // matches the total.
        waitFor(() -> text(purchase, R.id.tv_amount).startsWith("￥98")
                && text(purchase, R.id.tv_receiver).equals("张小游"));
        assertTrue(texts(purchase).contains("|x1|"));
        purchase.findViewById(R.id.btn_pay).performClick();
        // The payment popup is a private field, so it is read by reflection to reach its WeChat
        // row.
        Field popup = PurchaseActivity.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(purchase)).getContentView().findViewById(R.id.rl_wechat).performClick();
        // The first pay tap opens the popup, and this second tap saves the order, which empties
        // the cart.
        purchase.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> cartSize() == 0);
        // The newest UNPAID order is taken as the one just saved and is cancelled afterwards.
        JSONObject order = new JSONObject(serverObj("order", "page", "0", "statuses[0]", "UNPAID")).getJSONArray("content").getJSONObject(0);
        assertEquals(98.0, order.getDouble("amount"), 0.001);
        serverObj("shop_order_cancel", "orderId", order.getString("id"));
    }

    /** The page the web view asked for, fetched with the request headers it added. */
    private static String page(WebView web) throws Exception {
        // Repeats the web view's last request by hand, with the headers it added, and reads the
        // reply as UTF-8.
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        shadowOf(web).getLastAdditionalHttpHeaders().forEach(conn::setRequestProperty);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Wraps the checked exceptions so the count can be used inside a waitFor lambda.
     */
    private int cartSize() {
        try {
            return new JSONArray(serverObj("shop_cart_list")).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** F8: confirm receipt, logistics, review and refund of seeded orders. */
    @Test
    public void ordersMoveThroughReceiptReviewAndRefund() throws Exception {
        OrderActivity orders = start(OrderActivity.class, new Intent());
        click(orders, "待收货");
        // The awaiting-receipt tab must list order S202403080002 before its buttons can be tapped.
        waitFor(() -> texts(orders).contains("S202403080002"));
        click(orders, "查看物流");
        Intent logistics = next();
        assertEquals(HtmlActivity.class.getName(), logistics.getComponent().getClassName());
        WebView web = start(HtmlActivity.class, logistics).findViewById(R.id.webview);
        // The logistics URL does not contain the token, yet the page fetched with the added
        // headers still shows the tracking number.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains(token));
        String page = page(web);
        assertTrue(page, page.contains("ZT9876543210"));
        click(orders, "确认收货");
        clickInDialog("是的");
        // Confirming receipt moves the order out of the tab and to RECEIVED on the backend.
        waitFor(() -> !texts(orders).contains("S202403080002"));
        assertEquals("RECEIVED", orderStatus("1502"));

        click(orders, "待评价");
        waitFor(() -> texts(orders).contains("S202403080002"));
        click(orders, "去评价");
        SubmitCommentActivity comment = start(SubmitCommentActivity.class, next());
        type(comment, R.id.et_content, "茶很香");
        comment.findViewById(R.id.tv_action).performClick();
        // Submitting without a rating is refused, so the rating is set before the second try.
        waitForToast("请选择评分");
        ((RatingBar) comment.findViewById(R.id.rb_stars)).setRating(4);
        comment.findViewById(R.id.tv_action).performClick();
        waitFor(comment::isFinishing);
        // A posted review moves the order to COMMENT, and it leaves the to-review tab.
        assertEquals("COMMENT", orderStatus("1502"));
        click(orders, "待评价");
        waitFor(() -> !texts(orders).contains("S202403080002"));

        click(orders, "申请退款");
        clickInDialog("是的");
        // The refund request is checked by polling the backend until order 1503 reads REFUNDING.
        waitFor(() -> "REFUNDING".equals(orderStatusQuiet("1503")));
    }

    /**
     * Returns null on any failure, so waitFor keeps polling instead of failing on one bad reply.
     */
    private String orderStatusQuiet(String id) {
        try {
            return orderStatus(id);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void complaintNeedsTextAndTakesPhotos() throws Exception {
        GoodsIssueActivity issue = start(GoodsIssueActivity.class, new Intent().putExtra("id", "1501"));
        issue.findViewById(R.id.btn_commit).performClick();
        // An empty complaint is refused before any photo or text is needed.
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());

        // The photo is a real PNG file in the cache directory, so its file URI can be read like a
        // gallery pick.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // onAdd opens the same photo-source dialog that the grid's add cell opens.
        issue.onAdd();
        clickInDialog("从相册选择");
        Intent gallery = next();
        shadowOf(issue).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("上传成功");

        type(issue, R.id.et_content, "包装破损");
        issue.findViewById(R.id.btn_commit).performClick();
        // A submitted complaint closes the screen after its toast.
        waitForToast("投诉已提交");
        assertTrue(issue.isFinishing());
        // The newest complaint is taken as the first entry of page 0, and it carries the text and
        // the one uploaded image.
        JSONObject complaint = new JSONObject(serverObj("mall_order_all_complains", "page", "0")).getJSONArray("content").getJSONObject(0);
        assertEquals("包装破损", complaint.getString("complain"));
        assertEquals(1, complaint.getJSONArray("complainImageList").length());
    }
}
