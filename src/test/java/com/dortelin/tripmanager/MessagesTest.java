package com.dortelin.tripmanager;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.activity.message.ChatActivity;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.service.ConnectionService;
import com.dortelin.tripmanager.utils.SPUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G3 (chat), A3 (update check) and A4 (chat kick-out); MessagesTabTest covers the messages tab. */
public class MessagesTest extends BackendTestBase {

    static final String ME = "13800000000";

    static SPUtils sp() {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logged in as the seeded member: profile stored, chat user logged in (as LoginActivity leaves it). */
    @Before
    public void logIn() throws Exception {
        login();
    }

    static void login() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", ME);
        params.put("password", "123456");
        JSONObject obj = new JSONObject(HttpHelper.post(RuntimeEnvironment.getApplication().getString(R.string.uc_login), params)).getJSONObject("obj");
        sp().putData(obj.toString());
        EMClient.getInstance().login(obj.getString("emUsername"), obj.getString("emPassword"), null);
        waitFor(() -> ME.equals(EMClient.getInstance().getCurrentUser()));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list in the screen's container once it has rows, with the text of each row. */
    static ListView list(android.app.Activity activity) {
        waitFor(() -> find(activity.findViewById(R.id.container), ListView.class) != null
                && find(activity.findViewById(R.id.container), ListView.class).getCount() > 0);
        return find(activity.findViewById(R.id.container), ListView.class);
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((TextView) find(list.getAdapter().getView(i, null, list), TextView.class)).getText().toString());
        }
        return out;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ChatActivity chat(String userId, String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", userId).putExtra("username", username);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void sentMessageShowsInTheConversation() {
        ChatActivity activity = chat("13800000001", "李彩云");
        assertEquals("李彩云", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View container = activity.findViewById(R.id.container);
        waitFor(() -> find(container, EditText.class) != null);
        find(container, EditText.class).setText("下午三点古城门口见");
        find(container, Button.class).performClick();
        ListView list = list(activity);
        assertEquals("我：下午三点古城门口见", rows(list).get(list.getCount() - 1));
        assertEquals("", find(container, EditText.class).getText().toString());
        assertEquals("下午三点古城门口见", EMClient.getInstance().chatManager().getConversation("13800000001").getLastMessage().getText());
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        MainActivity activity = main();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到版本更新，是否去下载最新版本？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("files/tripmanager-1.1.0.apk"));
        assertEquals("开始下载最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        main();
        Thread.sleep(1500);
        waitFor(() -> true);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.tv_ok));
        }
    }

    @Test
    public void kickedOutByAnotherDeviceClearsTheLoginAndOpensLogin() {
        MainActivity activity = main();
        assertEquals(ConnectionService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        EMClient.getInstance().notifyDisconnected(206);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "同一账号已在其他设备登录".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(sp().isEmpty());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
