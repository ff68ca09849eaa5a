package com.dortelin.tripmanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.center.FundActivity;
import com.dortelin.tripmanager.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/** Jobs C1-C8: the personal centre. */
public class CentreTest extends BackendTestBase {

    private String token;

    /** Logs member 1 in on the stand-in and stores the profile, as LoginActivity does. */
    @Before
    public void login() throws Exception {
        JSONObject profile = post("uc_login", "username", "13800000000", "password", "123456");
        token = profile.getString("token");
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putData(profile.toString());
    }

    /** A request straight to the stand-in (for what other areas' screens post); answers obj. */
    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("base_url") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(reply.toString(), reply.getInt("rec_code") == 0);
        return reply.optJSONObject("obj");
    }

    /** All texts on the screen, laid out first so list rows exist. */
    private static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    @Test
    public void fundFlowShowsIncomeAndWithdrawal() {
        FundActivity activity = Robolectric.buildActivity(FundActivity.class).setup().get();
        waitForText(activity, "单号：F202403010003");
        String shown = texts(activity);
        assertTrue(shown.contains("提现到银行卡|-100.0元|单号：F202403010003"));
        assertTrue(shown.contains("账户充值|+1000.0元|单号：F202401050001"));
    }
}
