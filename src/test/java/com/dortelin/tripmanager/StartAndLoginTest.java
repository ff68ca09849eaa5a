package com.dortelin.tripmanager;

import android.content.Intent;

import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1 (start-up), B1 (log in) and A5 (session expiry). */
public class StartAndLoginTest extends BackendTestBase {

    @Test
    public void startUpStoresAreasAndEmergencyNumber() throws Exception {
        waitFor(() -> !sp().getString("area_json_array", "").isEmpty() && !sp().getString(MyApplication.CITY_KEY_IN_SP, "").isEmpty()
                && !sp().getString("emergency_call", "").isEmpty());
        JSONArray provinces = new JSONArray(sp().getString("area_json_array", ""));
        assertTrue(provinces.getJSONObject(0).getJSONArray("childs").length() > 0);
        assertTrue(sp().getString(MyApplication.CITY_KEY_IN_SP, "").contains("昆明市"));
        assertNotNull(MyApplication.getDaoSession());
    }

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
        assertTrue(!sp().getVal("token", "").isEmpty());
        assertEquals("13800000000", sp().getString("username", ""));
        assertNull(sp().getString("password", null));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", text(again, R.id.et_username));
        assertEquals("", text(again, R.id.et_pwd));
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
        sp().putData("{\"token\":\"expired\"}");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "expired");
        activity.postData(activity.getString(R.string.uc_member_info), params, 99);
        waitFor(activity::isFinishing);
        assertTrue(sp().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
