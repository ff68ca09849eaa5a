/*
 * Robolectric tests that drive the app against a backend and check what lands in shared
 * preferences and which screen opens next: start-up data, a start-up with the network down, a
 * located city, profile storage, login and an expired session. Every check reads preferences
 * through sp() and polls with waitFor until asynchronous replies arrive. Tests that redirect the
 * base_url system property restore it in a finally block, so later requests reach the backend
 * again.
 */
package com.dortelin.tripmanager;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.utils.SPUtils;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1 (start-up), B1 (log in) and A5 (session expiry). */
public class StartAndLoginTest extends BackendTestBase {

    @Test
    public void startUpStoresAreasAndEmergencyNumber() throws Exception {
        // Start-up writes these three keys independently, so the test polls until all of them are
        // non-empty before reading any.
        waitFor(() -> !sp().getString("area_json_array", "").isEmpty() && !sp().getString(MyApplication.CITY_KEY_IN_SP, "").isEmpty()
                && !sp().getString("emergency_call", "").isEmpty());
        // Each province carries its cities in a "childs" array; the first province must list at
        // least one.
        JSONArray provinces = new JSONArray(sp().getString("area_json_array", ""));
        assertTrue(provinces.getJSONObject(0).getJSONArray("childs").length() > 0);
        // Start-up stores a fixed city, expected to include 昆明市.
        assertTrue(sp().getString(MyApplication.CITY_KEY_IN_SP, "").contains("昆明市"));
        assertNotNull(MyApplication.getDaoSession());
    }

    /**
     * Creates the app with the network down (base_url at a socket that takes requests and answers
     * none) and gives back the start-up request for the emergency number, still open.
     */
    private static Socket startUpWithoutNetwork(ServerSocket down) throws IOException {
        // With the timeout, accept throws after 10 s if the app never sends the request, instead
        // of hanging the test.
        down.setSoTimeout(10000);
        // This must be set before the lazy application is created, so that every start-up request
        // goes to the local socket.
        System.setProperty("base_url", "http://127.0.0.1:" + down.getLocalPort() + "/");
        // Getting the application creates it, which starts its requests; the emergency number
        // request is recognised by this resource path.
        String path = RuntimeEnvironment.getApplication().getString(R.string.tour_getCityPhone);
        while (true) {
            Socket request = down.accept();
            // Only the request line is read, e.g. "GET /…tour_getCityPhone… HTTP/1.1"; every other
            // request is closed unanswered and therefore fails.
            if (new BufferedReader(new InputStreamReader(request.getInputStream())).readLine().contains(path)) {
                return request;
            }
            request.close();
        }
    }

    /** The start-up request for the emergency number fails; it is asked again until it comes. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void emergencyNumberIsFetchedOnceTheNetworkIsBack() throws Exception {
        String url = System.getProperty("base_url");
        try (ServerSocket down = new ServerSocket(0)) {
            // Closing without a reply makes the request fail, so the later 0871-12301 can only
            // arrive through a retry sent to the restored URL.
            startUpWithoutNetwork(down).close();
        } finally {
            System.setProperty("base_url", url);
        }
        waitFor(() -> sp().getString("emergency_call", "").equals("0871-12301"));
    }

    /**
     * Robolectric shadow: any fix resolves to 大理市, whatever its coordinates.
     */
    @Implements(Geocoder.class)
    public static class DaliGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("大理市");
            return Collections.singletonList(address);
        }
    }

    /** The located city's number comes first; the start-up request for the fixed city answers later. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(shadows = DaliGeocoder.class)
    public void locatedCityNumberIsNotReplacedByTheStartUpOne() throws Exception {
        String url = System.getProperty("base_url");
        // The start-up request stays open and pending while base_url is restored for the located
        // city's request.
        try (ServerSocket down = new ServerSocket(0); Socket startUp = startUpWithoutNetwork(down)) {
            System.setProperty("base_url", url);
            // A network fix arrives (no provider is enabled here, so it goes to the app's listener).
            ((MyApplication) RuntimeEnvironment.getApplication()).locationListener.onLocationChanged(new Location(LocationManager.NETWORK_PROVIDER));
            // 大理市's number, 0872-12301, differs from the start-up city's 0871-12301.
            waitFor(() -> sp().getString("emergency_call", "").equals("0872-12301"));
        } finally {
            System.setProperty("base_url", url);
        }
        Thread.sleep(1000); // the start-up request, dropped, asks again and is answered
        waitFor(() -> true);
        // The late start-up answer must not overwrite the located city's number.
        assertEquals("0872-12301", sp().getString("emergency_call", ""));
    }

    /** A reply that is not a profile is not stored; a stored profile cut short reads as empty in a new process. */
    @Test
    public void unreadableProfileIsNotStoredNorFatal() throws Exception {
        sp().putData("{\"token\":\"t1\"}");
        // A JSON array is not a profile, so this write is ignored and token t1 survives.
        sp().putData("[]");
        Field inMemory = SPUtils.class.getDeclaredField("mObj");
        inMemory.setAccessible(true);
        // mObj is a static cache; clearing it forces the next read to come from storage.
        inMemory.set(null, null); // a new process
        assertEquals("t1", sp().getVal("token", ""));
        // Truncated JSON is written straight under DATA; after a reload, reading it must yield an
        // empty token, not an exception.
        sp().putString(SPUtils.DATA, "{\"token\":");
        inMemory.set(null, null);
        assertEquals("", sp().getVal("token", ""));
    }

    /**
     * Fills both fields and taps login without waiting for the reply.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_username, username);
        type(activity, R.id.et_pwd, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginWithRightPasswordStoresProfileAndOpensMain() {
        LoginActivity activity = login("13800000000", "123456");
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The token and username are stored, the password never is.
        assertTrue(!sp().getVal("token", "").isEmpty());
        assertEquals("13800000000", sp().getString("username", ""));
        assertNull(sp().getString("password", null));
        // A fresh login screen prefills the saved username and leaves the password blank.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", text(again, R.id.et_username));
        assertEquals("", text(again, R.id.et_pwd));
        // The chat client's current user must end up equal to the emUsername from the profile.
        waitFor(() -> sp().getVal("emUsername", "").equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void loginWithWrongPasswordShowsMessageAndStoresNothing() {
        LoginActivity activity = login("13800000000", "wrong");
        waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
        assertEquals("", sp().getVal("token", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredTokenClearsDataAndOpensLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request carries the expired token; the server's expiry reply is what should clear
        // the data and reopen login.
        sp().putData("{\"token\":\"expired\"}");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "expired");
        activity.postData(activity.getString(R.string.uc_member_info), params, 99);
        waitFor(activity::isFinishing);
        assertTrue(activity.spUtils.isEmpty());
        activity.spUtils.putVal("city", "昆明市"); // a later write does not bring the old values back
        assertEquals("", sp().getVal("token", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
