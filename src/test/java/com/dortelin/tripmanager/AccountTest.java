/*
 * Drives the account screens under Robolectric against the backend server that BackendTestBase
 * starts on a local port. Each test opens an activity, types into its fields and clicks views,
 * then waits on the main looper until a toast, a dialog or a finishing activity shows the reply
 * has arrived. Results are checked on screen and also by asking the server directly with
 * serverReply, and stored login data is read through sp(). Most tests first make a logged-in
 * member with newMember, so screens that need a token find one.
 */
package com.dortelin.tripmanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortelin.tripmanager.activity.MainActivity;
import com.dortelin.tripmanager.activity.center.ChangePwdActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.activity.center.PersonalInfoActivity;
import com.dortelin.tripmanager.activity.center.PwdActivity;
import com.dortelin.tripmanager.activity.center.RegisterActivity;
import com.dortelin.tripmanager.activity.center.SettingActivity;
import com.dortelin.tripmanager.activity.center.VerifyMobileActivity;
import com.dortelin.tripmanager.activity.center.VerifyPwdActivity;
import com.dortelin.tripmanager.activity.center.setting.AboutUsActivity;
import com.dortelin.tripmanager.activity.center.setting.AuthMobileActivity;
import com.dortelin.tripmanager.activity.center.setting.ChooseCityActivity;
import com.dortelin.tripmanager.activity.center.setting.OfflinePushSettingsActivity;
import com.dortelin.tripmanager.bean.Area;
import com.dortelin.tripmanager.http.HttpHelper;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B2 to B11: the account screens against the backend stand-in. */
public class AccountTest extends BackendTestBase {

    /**
     * Static because the server lives for the whole class, started once before all tests, so every
     * newMember call across all tests needs a number the server has not seen.
     */
    private static int members = 0;

    /** A new member with password 123456, logged in: its profile stored as LoginActivity stores it. */
    private static String newMember() throws Exception {
        // %04d pads the counter to four digits: the first call gives 13900000001 and the tenth
        // 13900000010.
        String phone = String.format("1390000%04d", ++members);
        // The server keeps the code it issued, and lastCode reads it back, so registration passes
        // without a real SMS.
        serverReply("get_code", "phoneNum", phone, "verifyCodeType", "REGISTER");
        serverReply("uc_register", "username", phone, "password", "123456", "verifyCode", server.lastCode(phone));
        // Storing this obj gives sp() the token that serverReply and the screens send afterwards;
        // the login reply alone would leave the preferences empty.
        sp().putData(serverReply("uc_login", "username", phone, "password", "123456").getJSONObject("obj").toString());
        return phone;
    }

    /**
     * Asks the server directly; the tests read rec_code 0 as the password being accepted.
     */
    private static int loginCode(String phone, String password) throws Exception {
        return serverReply("uc_login", "username", phone, "password", password).getInt("rec_code");
    }

    /**
     * performClick runs the view's click listener at once on the test thread; work it hands to
     * background threads is awaited later with waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void wechatLoginOfUnknownUserRegistersWithWechatBoundThenLogsIn() {
        // setup() creates, starts and resumes the activity so its views and listeners exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_wechat_login);
        // the progress dialog shows first, the alert once the stand-in has answered
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        // Confirming the dialog is what leads LoginActivity to open the registration screen
        // checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_phone, "13911110001");
        click(register, R.id.tv_send);
        waitForToast("验证码已发送");
        type(register, R.id.et_code, server.lastCode("13911110001"));
        type(register, R.id.et_pwd, "abcdef");
        click(register, R.id.btn_ok);
        waitFor(register::isFinishing);

        // A second tap with the same account now goes straight through, which shows the
        // registration made above was linked to that account.
        click(login, R.id.btn_wechat_login);
        waitFor(login::isFinishing);
        // getNextStartedActivity takes the intent the login screen started, which must be the main
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13911110001", sp().getVal("username", ""));
        assertFalse(sp().getVal("token", "").isEmpty());
    }

    @Test
    public void registerChecksFieldsAndCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // An empty form must be refused before any request, with the phone-number prompt.
        click(register, R.id.btn_ok);
        waitForToast("请输入手机号码");

        type(register, R.id.et_phone, "13911110002");
        click(register, R.id.tv_send);
        waitForToast("验证码已发送");
        type(register, R.id.et_pwd, "abcdef");
        click(register, R.id.btn_ok);
        waitForToast("请输入验证码");
        // Picks a code sure to differ from the real one: if the server's code is 000000 the test
        // types 111111, otherwise 000000.
        type(register, R.id.et_code, "000000".equals(server.lastCode("13911110002")) ? "111111" : "000000");
        click(register, R.id.btn_ok);
        waitForToast("验证码错误");
        // A wrong code must leave the screen open so the user can try again.
        assertFalse(register.isFinishing());

        type(register, R.id.et_code, server.lastCode("13911110002"));
        click(register, R.id.btn_ok);
        waitFor(register::isFinishing);
        // A login with the new password through the server proves the account was stored with it.
        assertEquals(0, loginCode("13911110002", "abcdef"));
    }

    @Test
    public void resetForgottenPasswordBySmsCode() throws Exception {
        String phone = newMember();
        // Clearing the preferences logs out locally, so the login screen opens with no stored
        // member.
        sp().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        PwdActivity pwd = next(login, PwdActivity.class);
        type(pwd, R.id.et_phone, phone);
        // The code from registration is remembered so the wait below can tell when the reset
        // request has produced a new one; otherwise lastCode would already be set.
        String registerCode = server.lastCode(phone);
        click(pwd, R.id.tv_code);
        waitFor(() -> !registerCode.equals(server.lastCode(phone)));
        type(pwd, R.id.et_pwd, "654321");
        click(pwd, R.id.btn_confirm);
        waitForToast("请输入验证码");
        // A one-letter code can never match, so this reaches the wrong-code check.
        type(pwd, R.id.et_code, "x");
        click(pwd, R.id.btn_confirm);
        waitForToast("验证码错误");

        type(pwd, R.id.et_code, server.lastCode(phone));
        click(pwd, R.id.btn_confirm);
        waitForToast("密码重置成功");
        assertEquals(0, loginCode(phone, "654321"));
    }

    @Test
    public void changePasswordFromSettingsChecksOldPassword() throws Exception {
        String phone = newMember();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.tv_pwd);
        ChangePwdActivity change = next(setting, ChangePwdActivity.class);
        // The old password is left empty first to reach its prompt.
        type(change, R.id.et_new, "777777");
        click(change, R.id.btn_confirm);
        waitForToast("请输入原密码");
        type(change, R.id.et_old, "wrong1");
        click(change, R.id.btn_confirm);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.et_old, "123456");
        click(change, R.id.btn_confirm);
        waitFor(change::isFinishing);
        // Read directly, since waitFor already ran the looper until the screen finished.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loginCode(phone, "777777"));
    }

    @Test
    public void editPersonalInfoWithWheelsDateAndCity() throws Exception {
        newMember();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Waits for the profile loaded from the server, whose new members carry this default
        // nickname prefix; gender starts at its default text.
        waitFor(() -> text(info, R.id.et_nickname).startsWith("游客"));
        assertEquals("保密", text(info, R.id.tv_gender));
        type(info, R.id.et_nickname, "小明");

        click(info, R.id.tv_gender);
        // Each picker is a dialog holding a WheelView; item 2 is chosen and committed, and the
        // checks at the end show this stores FEMALE and MARRIED.
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wv)).setCurrentItem(2);
        wheel.findViewById(R.id.tv_commit).performClick();
        click(info, R.id.tv_marriage);
        wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wv)).setCurrentItem(2);
        wheel.findViewById(R.id.tv_commit).performClick();
        click(info, R.id.tv_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the server must store 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(info, R.id.tv_city);
        // Robolectric does not run the started activity, so the test starts ChooseCityActivity
        // itself with the same intent and hands its result back through receiveResult.
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        ChooseCityActivity city = start(ChooseCityActivity.class, forResult.intent);
        ListView lv = city.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        // The search starts at position 1 and moves on until an Area named in the condition is
        // found; rows that are not Area objects are passed over by the instanceof check.
        int pos = 1;
        while (!(lv.getAdapter().getItem(pos) instanceof Area && "大理市".equals(((Area) lv.getAdapter().getItem(pos)).name))) {
            pos++;
        }
        // The found position is given as both position and id; no row view is needed for the
        // list's click listener.
        lv.performItemClick(null, pos, pos);
        assertTrue(city.isFinishing());
        shadowOf(info).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("大理市", text(info, R.id.tv_city));

        click(info, R.id.btn_save);
        waitFor(info::isFinishing);
        // RESULT_OK tells the caller that the profile changed.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Reads the saved profile back from the server with the stored token, so every field is
        // checked as stored, not just as shown.
        JSONObject me = serverReply("uc_member_info", "token", sp().getVal("token", "")).getJSONObject("obj");
        assertEquals("小明", me.getString("nickname"));
        assertEquals("FEMALE", me.getString("sex"));
        assertEquals("MARRIED", me.getString("marriageStatus"));
        assertEquals("1990-05-20", me.getString("birthday"));
        assertEquals("大理市", me.getString("city"));
        assertEquals("小明", sp().getVal("nickname", ""));
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        newMember();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitFor(() -> !text(info, R.id.et_nickname).isEmpty());
        click(info, R.id.iv_avatar);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        // The first row of the choice dialog must ask for a gallery image with request code 291.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(291, pick.requestCode);

        // A real 40x30 PNG is registered at a content URI so the screen can read it through its
        // ContentResolver as it would a gallery image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("头像修改成功");
        String face = serverReply("uc_member_info", "token", sp().getVal("token", "")).getJSONObject("obj").getString("face");
        // The uploaded avatar must be served from the files path under the app's base URL.
        assertTrue(face.startsWith(HttpHelper.getBaseUrl() + "files/"));

        click(info, R.id.iv_avatar);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(2).performClick();
        // The third row of the same dialog must start the camera with request code 294.
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(294, shot.requestCode);
        // The latest toast already has the success text from the gallery upload, so waitForToast
        // would pass at once; waiting for the toast count to grow makes sure a new toast came.
        int toasts = ShadowToast.shownToastCount();
        // A camera result carries its thumbnail as a Bitmap in the data extra.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        // A different face URL shows the second upload replaced the first.
        assertFalse(face.equals(serverReply("uc_member_info", "token", sp().getVal("token", "")).getJSONObject("obj").getString("face")));
    }

    @Test
    public void avatarFromCameraWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        newMember();
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        click(controller.get(), R.id.iv_avatar);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(2).performClick();
        Intent shot = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate destroys the activity that asked for the photo and builds a new one; the
        // result, delivered to the new instance, must still end in the success toast.
        PersonalInfoActivity info = controller.recreate().get();
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        waitForToast("头像修改成功");
    }

    @Test
    public void settingsClearCacheAndOpenAboutAndPush() throws Exception {
        newMember();
        // A 4096-byte file in the cache directory makes the shown size larger than 0KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(text(setting, R.id.tv_cache).endsWith("KB") && !"0KB".equals(text(setting, R.id.tv_cache)));
        click(setting, R.id.rl_cache);
        // idleFor moves the looper clock on by one second, running messages posted with a delay up
        // to then, which the cleanup needs before its checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cached.exists());
        assertEquals("0KB", text(setting, R.id.tv_cache));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.tv_aboutus);
        assertTrue(text(next(setting, AboutUsActivity.class), R.id.tv_version).startsWith("旅途管家"));
        click(setting, R.id.tv_notify);
        OfflinePushSettingsActivity push = next(setting, OfflinePushSettingsActivity.class);
        CheckBox cb = push.findViewById(R.id.cb_push);
        // Offline push starts switched on; unchecking it must store the value 0 under its key.
        assertTrue(cb.isChecked());
        cb.performClick();
        assertEquals("0", sp().getString(OfflinePushSettingsActivity.OFFLINE_PUSH, ""));
    }

    @Test
    public void bindAndUnbindWechat() throws Exception {
        newMember();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("未认证", text(setting, R.id.tv_auth_status));
        // With no link stored, a tap binds the account without asking.
        click(setting, R.id.rl_wechat_auth);
        waitForToast("绑定成功");
        assertEquals("已认证", text(setting, R.id.tv_auth_status));
        assertTrue(sp().getVal("openId", "").startsWith("wx_"));

        click(setting, R.id.rl_wechat_auth);
        // On a bound account the same tap asks first; tv_ok confirms the unbinding.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("解绑成功");
        assertEquals("未认证", text(setting, R.id.tv_auth_status));
        assertEquals("", sp().getVal("openId", ""));
    }

    @Test
    public void logoutEndsChatAndServerSession() throws Exception {
        newMember();
        // The token is kept before logging out, since logout clears the preferences and the server
        // is asked with it afterwards.
        String token = sp().getVal("token", "");
        // The chat client is logged in with the stored chat credentials so that logout has a chat
        // session to end.
        EMClient.getInstance().login(sp().getVal("emUsername", ""), sp().getVal("emPassword", ""), null);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_quit);
        waitFor(setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(sp().isEmpty());
        assertNull(EMClient.getInstance().getCurrentUser());
        // With the old token the server must now answer rec_code 1014 instead of the profile.
        assertEquals(1014, serverReply("uc_member_info", "token", token).getInt("rec_code"));
    }

    @Test
    public void verifyMobileBySmsCode() {
        VerifyMobileActivity verify = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
        // Opening the screen alone makes the server issue a code for 13000000000.
        waitFor(() -> server.lastCode("13000000000") != null);
        // The number is shown with its middle four digits masked.
        assertEquals("短信验证码已经发送至130****0000", text(verify, R.id.tv_phone));
        // The next button stays disabled until a code is typed.
        assertFalse(verify.findViewById(R.id.btn_next).isEnabled());
        type(verify, R.id.et_code, server.lastCode("13000000000"));
        click(verify, R.id.btn_next);
        next(verify, VerifyPwdActivity.class);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthMobileActivity.class).putExtra("mobile", "13912345678");
        AuthMobileActivity auth = start(AuthMobileActivity.class, intent);
        assertEquals("当前手机号：139****5678", text(auth, R.id.tv_phone));
        click(auth, R.id.btn_next);
        click(auth, R.id.btn_next);     // a second tap before the step changes
        // After idling, the screen must show the code step once, whatever the second tap did.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("短信验证码已经发送至139****5678", text(auth, R.id.tv_phone));
        waitFor(() -> server.lastCode("13912345678") != null);

        // start calls setClass on the intent it gets, so the same intent is reused; seven digits
        // is not a valid number and must be refused with a toast.
        intent.putExtra("mobile", "1391234");
        AuthMobileActivity wrong = start(AuthMobileActivity.class, intent);
        click(wrong, R.id.btn_next);
        waitForToast("请输入正确的手机号码");
    }
}
