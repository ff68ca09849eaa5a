/*
 * Robolectric tests for the chat side of the app: the conversation list, the contact list, the
 * chat screen with sent and shared messages, the main tab host, the update offer and the kick-out
 * after a login on another device. Each test starts from the state login() leaves. The member's
 * login reply is stored through sp(), and the chat client is logged in as that member. The helpers
 * find, list and rows read row texts out of the first ListView under R.id.container. Intents fired
 * by taps are read back with next() and checked by target class and extras, and are started by
 * hand only when the next screen has to be driven.
 */
package com.dortelin.tripmanager;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.message.ChatActivity;
import com.dortelin.tripmanager.activity.message.FriendsActivity;
import com.dortelin.tripmanager.activity.message.MessageActivity;
import com.dortelin.tripmanager.activity.tourism.PlanDetailActivity;
import com.dortelin.tripmanager.service.ConnectionService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G4 (messages) and A2-A4 (main tabs, update check, chat kick-out). */
public class MessagesTest extends BackendTestBase {

    /**
     * Username of the member every test logs in as; login() waits until the chat client's current
     * user equals it, and the messages below are addressed to it.
     */
    private static final String ME = "13800000000";

    /** Logged in as the seeded member: profile stored, chat user logged in (as LoginActivity leaves it). */
    @Before
    public void login() throws Exception {
        // The reply's obj carries both the profile that sp() stores and the chat credentials used
        // on the next line.
        JSONObject obj = serverReply("uc_login", "username", ME, "password", "123456").getJSONObject("obj");
        sp().putData(obj.toString());
        // The login call is given no callback, so completion is detected by polling the current
        // user on the next line.
        EMClient.getInstance().login(obj.getString("emUsername"), obj.getString("emPassword"), null);
        // Every test assumes the chat user is in place; without this wait a screen could be built
        // before the client knows who is logged in.
        waitFor(() -> ME.equals(EMClient.getInstance().getCurrentUser()));
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its descendants in child order. It returns null both when nothing matches and for a null
     * view, because isInstance is false for null and null is not a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list in the screen's container once it has rows, with the text of each row. */
    private static ListView list(android.app.Activity activity) {
        // The list fills asynchronously, so the wait needs both a ListView under the container and
        // at least one row in it; the search is repeated on each poll so that a list added later
        // is still found.
        waitFor(() -> find(activity.findViewById(R.id.container), ListView.class) != null
                && find(activity.findViewById(R.id.container), ListView.class).getCount() > 0);
        return find(activity.findViewById(R.id.container), ListView.class);
    }

    /**
     * Each row view is built from the adapter with no recycled view, and the text of its first
     * TextView is taken, so a row whose first TextView is not the label would yield a different
     * string.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((TextView) find(list.getAdapter().getView(i, null, list), TextView.class)).getText().toString());
        }
        return out;
    }

    @Test
    public void friendSyncNamesTheConversationThatOpensTheChat() {
        // An incoming message from another member creates a conversation, and its row must show
        // that member's display name rather than the raw user id.
        EMClient.getInstance().chatManager().receiveMessage(new EMMessage("13800000002", ME, "明天见"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = list(activity);
        assertEquals("王建国", rows(list).get(0));
        // The click must start ChatActivity with the user id that keys the conversation and the
        // name used as the title.
        shadowOf(list).performItemClick(0);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("userId"));
        assertEquals("王建国", chat.getStringExtra("username"));
    }

    @Test
    public void friendsButtonListsTheChatContactsThatOpenTheChat() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Tapping waits for the container fragment, so the action button is pressed on a fully
        // set-up screen.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        activity.findViewById(R.id.imb_action).performClick();
        // The tap only records an intent; start() launches FriendsActivity from it so that its
        // list can be read.
        FriendsActivity friends = start(FriendsActivity.class, next());
        ListView list = list(friends);
        // The contacts are compared in this exact order, so the ordering of the contact list is
        // part of what is checked.
        assertEquals("[李彩云, 王建国]", rows(list).toString());
        shadowOf(list).performItemClick(0);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000001", chat.getStringExtra("userId"));
        assertEquals("李彩云", chat.getStringExtra("username"));
    }

    /**
     * Starts the chat screen the way the conversation and contact lists do, with the peer's id and
     * display name as extras.
     */
    private ChatActivity chat(String userId, String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", userId).putExtra("username", username);
        return start(ChatActivity.class, intent);
    }

    @Test
    public void sentMessageShowsInTheConversation() {
        ChatActivity activity = chat("13800000001", "李彩云");
        assertEquals("李彩云", text(activity, R.id.tv_title));
        View container = activity.findViewById(R.id.container);
        waitFor(() -> find(container, EditText.class) != null);
        // The first EditText and the first Button under the container are taken as the input box
        // and the send button.
        find(container, EditText.class).setText("下午三点古城门口见");
        find(container, Button.class).performClick();
        ListView list = list(activity);
        // Own messages appear last, with a prefix before the text, so the final row is the one
        // checked.
        assertEquals("我：下午三点古城门口见", rows(list).get(list.getCount() - 1));
        // After sending, the input must be cleared and the message must be stored as the last one
        // in the client's conversation with that peer.
        assertEquals("", find(container, EditText.class).getText().toString());
        assertEquals("下午三点古城门口见", EMClient.getInstance().chatManager().getConversation("13800000001").getLastMessage().getText());
    }

    /** A friend shares an item in the chat; tapping it opens the item's screen from the messages tab. */
    private Intent tapShared(String type, String id) {
        // The message carries type and id attributes, which the chat screen must turn into an
        // intent for the shared item's screen.
        EMMessage shared = new EMMessage("13800000001", ME, "分享给你");
        shared.setAttribute("type", type);
        shared.setAttribute("id", id);
        EMClient.getInstance().chatManager().receiveMessage(shared);
        ChatActivity activity = chat("13800000001", "李彩云");
        ListView list = list(activity);
        // Waits until the adapter's last item is this very message object, compared by reference,
        // so that the tap hits the shared message and not an older one.
        waitFor(() -> list.getAdapter().getItem(list.getCount() - 1) == shared);
        shadowOf(list).performItemClick(list.getCount() - 1);
        waitFor(() -> true);
        return next();
    }

    @Test
    public void sharedItemTappedInChatOpensItsScreen() {
        // A messages screen is set up first, so the item screen is opened from the chat with the
        // messages screen already in place.
        Robolectric.buildActivity(MessageActivity.class).setup().get();
        // For a plan the id attribute is itself JSON: the outer id must become the id extra and
        // the nested planCity id the plan_city_id extra, so this share must give 1602 and 3.
        Intent plan = tapShared("planCity", "{\"id\":\"1602\",\"planCity\":{\"id\":\"3\"}}");
        assertEquals(PlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("1602", plan.getStringExtra("id"));
        assertEquals("3", plan.getStringExtra("plan_city_id"));
        // For goods the id attribute is a plain string and must be passed through unchanged.
        Intent goods = tapShared("goods", "12");
        assertEquals(DetailWebViewActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("12", goods.getStringExtra("id"));
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Under Robolectric the tab host records the tabs without starting their activities. */
    @Test
    public void backOnTheMessagesTabSwitchesToTheFirstTab() {
        TabHost tabHost = main().getTabHost();
        // Index 2 is taken as the messages tab, and the label check on its indicator confirms that
        // before its intent is used.
        tabHost.setCurrentTab(2);
        ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
        assertEquals("消息", ((TextView) tab.getIndicatorAsView().findViewById(R.id.tv)).getText().toString());
        // The host only records the tab's intent, so the messages activity is started from it by
        // hand.
        MessageActivity messages = start(MessageActivity.class, tab.getContentAsIntent());
        messages.onBackPressed();
        // Back on the messages screen must not close the app but must switch the host to tab 0.
        waitFor(() -> tabHost.getCurrentTab() == 0);
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        // Creating the main screen runs the version check; with the default package version code
        // the server's version counts as newer, so the offer dialog must appear.
        MainActivity activity = main();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到版本更新，是否去下载最新版本？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Confirming must enqueue exactly one DownloadManager request whose URI ends in the
        // versioned apk path, and must show a toast.
        dialog.findViewById(R.id.tv_ok).performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("files/tripmanager-1.1.0.apk"));
        assertEquals("开始下载最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // Setting the installed version code to 2 makes it equal to the server's, and with equal
        // versions no update may be offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        main();
        // There is no dialog to wait for, so the test sleeps to give the background version check
        // time to answer before the dialogs are inspected.
        Thread.sleep(1500);
        waitFor(() -> true);
        // Any shown dialog that has the confirm button counts as an offer and fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.tv_ok));
        }
    }

    @Test
    public void kickedOutByAnotherDeviceClearsTheLoginAndOpensLogin() {
        MainActivity activity = main();
        // Creating the main screen must start ConnectionService.
        assertEquals(ConnectionService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // the update offer comes first
        // Waiting for the update dialog first ensures that the latest dialog read next is the
        // kick-out one and not an update offer that arrives later; the disconnect code given here
        // must bring up the kick-out dialog.
        EMClient.getInstance().notifyDisconnected(206);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("同一账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        // Confirming must empty the stored login data and start the login screen.
        assertTrue(sp().isEmpty());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Closed screens stop hearing the chat client: no kick-out dialog, no list rebuilt on them. */
    @Test
    public void closedScreensNoLongerHearTheChatClient() throws Exception {
        // Both screens react to the chat client while alive; after destroy, neither may react to a
        // disconnect or to a contact change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
        // Waits for the messages fragment so the screen is fully set up before it is torn down.
        waitFor(() -> messages.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        main.pause().stop().destroy();
        messages.pause().stop().destroy();
        // A disconnect and a contact addition are fired after the screens are destroyed, and the
        // sleep gives any handler still attached time to act.
        EMClient.getInstance().notifyDisconnected(206);
        EMClient.getInstance().contactManager().notifyContactAdded("13800000002");
        Thread.sleep(1000);
        waitFor(() -> true);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose base context is the destroyed main activity are checked, and none
            // of them may contain the kick-out text.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == main.get()) {
                assertNull(find(dialog.getWindow().getDecorView(), "同一账号已在其他设备登录"));
            }
        }
    }
}
