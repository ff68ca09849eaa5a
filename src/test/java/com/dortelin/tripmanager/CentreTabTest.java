package com.dortelin.tripmanager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.center.AddressManageActivity;
import com.dortelin.tripmanager.activity.center.CenterActivity;
import com.dortelin.tripmanager.activity.center.CommentActivity;
import com.dortelin.tripmanager.activity.center.FundActivity;
import com.dortelin.tripmanager.activity.center.IntegralActivity;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.activity.center.OrderActivity;
import com.dortelin.tripmanager.activity.center.PersonalInfoActivity;
import com.dortelin.tripmanager.activity.center.RightActivity;
import com.dortelin.tripmanager.activity.center.SettingActivity;
import com.dortelin.tripmanager.activity.center.ShareActivity;
import com.dortelin.tripmanager.activity.tourism.ContractListActivity;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job C1: the centre tab, started directly as MainActivity hosts it. */
public class CentreTabTest extends BackendTestBase {

    private SPUtils sp() {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private CenterActivity centre(String profile) {
        sp().putData(profile);
        return Robolectric.buildActivity(CenterActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsProfileAndEachRowOpensItsScreen() {
        CenterActivity centre = centre("{\"token\":\"t\",\"nickname\":\"小游\",\"birthday\":\"1990-05-20\",\"city\":\"昆明市\"}");
        assertEquals("小游", text(centre, R.id.tv_username));
        assertEquals(Utils.getAge(1990) + "岁 / 昆明市", text(centre, R.id.tv_residence));

        int[] rows = {R.id.tv_order, R.id.tv_money, R.id.tv_contacts, R.id.tv_integral, R.id.tv_comment, R.id.tv_right, R.id.tv_share, R.id.tv_addr};
        Class<?>[] screens = {OrderActivity.class, FundActivity.class, ContractListActivity.class, IntegralActivity.class,
                CommentActivity.class, RightActivity.class, ShareActivity.class, AddressManageActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            next = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        assertFalse(next.getBooleanExtra("is_chosen", true));

        centre.findViewById(R.id.imb_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(centre).getNextStartedActivityForResult().intent.getComponent().getClassName());
        centre.onBackPressed();
        assertFalse(centre.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(BroadcastUtils.ACTION_SWITCH, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void returningFromPersonalInfoRedrawsTheHeaderAndLogoutOpensLogin() throws Exception {
        CenterActivity centre = centre("{\"token\":\"t\",\"nickname\":\"小游\",\"birthday\":\"\",\"city\":\"昆明市\"}");
        assertEquals("昆明市", text(centre, R.id.tv_residence));
        centre.findViewById(R.id.iv_avatar).performClick();
        Intent info = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        sp().putData(new JSONObject(sp().getString("data", "")).put("nickname", "大游").put("city", "大理市").toString());
        shadowOf(centre).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals("大游", text(centre, R.id.tv_username));
        assertEquals("大理市", text(centre, R.id.tv_residence));

        centre.findViewById(R.id.imb_setting).performClick();
        Intent setting = shadowOf(centre).getNextStartedActivityForResult().intent;
        sp().clear();
        shadowOf(centre).receiveResult(setting, Activity.RESULT_OK, null);
        assertTrue(centre.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
