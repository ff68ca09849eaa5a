package com.dortelin.tripmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free local port before the app is created, and points the
 * app's base_url setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = BackendServer.start(port);
        System.setProperty("base_url", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Waits until each of the pool's five threads is free, so no work of this test's app (such as
     * the start-up area download, which calls SPUtils.getInstance with its own context) runs on
     * into the next test and points the shared SPUtils state at this app's preferences.
     */
    @After
    public void letThePoolFinish() {
        CyclicBarrier allFree = new CyclicBarrier(6);
        for (int i = 0; i < 5; i++) {
            ThreadManager.getThreadPool().execute(() -> {
                try {
                    allFree.await(10, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            });
        }
        try {
            allFree.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    /** Runs the main looper until the condition holds: replies come back from the thread pool. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SPUtils sp() {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The stand-in's reply to the keys and values posted to path, asked directly (test set-up and
     * checks only); the stored member's token goes along unless the keys give one.
     */
    protected static JSONObject serverReply(String path, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", sp().getVal("token", ""));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String reply = HttpHelper.post(path, params);
        assertTrue("no reply from " + path, reply != null);
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new AssertionError(path + " replied " + reply, e);
        }
    }

    /** As serverReply, checked for rec_code 0: answers the reply's obj text. */
    protected static String serverObj(String path, String... keysAndValues) throws JSONException {
        JSONObject reply = serverReply(path, keysAndValues);
        assertEquals(reply.toString(), 0, reply.getInt("rec_code"));
        return reply.optString("obj");
    }

    /** Creates, starts and resumes the activity with the intent, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The next activity started, from an activity or the application (Robolectric keeps one list). */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity its caller asked the system to start. */
    protected static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All texts shown in a view tree, laid out first tall enough to hold every row. */
    protected static String texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return textsAsLaidOut(root);
    }

    /** All texts shown in a view tree as it is laid out now (a list holds only the rows in view). */
    protected static String textsAsLaidOut(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(textsAsLaidOut(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    /** The first text view in the tree whose text is the text, shown or not; null if there is none. */
    protected static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    protected static void waitForToastContaining(String part) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }
}
