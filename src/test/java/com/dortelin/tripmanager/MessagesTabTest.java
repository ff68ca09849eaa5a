package com.dortelin.tripmanager;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.message.ChatActivity;
import com.dortelin.tripmanager.activity.message.FriendsActivity;
import com.dortelin.tripmanager.activity.message.MessageActivity;
import com.dortelin.tripmanager.activity.tourism.PlanDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

import static com.dortelin.tripmanager.MessagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs G1, G2, G4 (the messages tab) and A2 (tab switch). Kept in the pom's testExcludes, with
 * MessageActivity in the excludes, until BalanceActivity and IntroHtmlActivity land (MessageActivity
 * opens DetailWebViewActivity, SpotDetailActivity and PlanDetailActivity).
 */
public class MessagesTabTest extends BackendTestBase {

    @Before
    public void logIn() throws Exception {
        login();
    }

    @Test
    public void friendSyncNamesTheConversationThatOpensTheChat() {
        EMClient.getInstance().chatManager().receiveMessage(new EMMessage("13800000002", ME, "明天见"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = list(activity);
        assertEquals("王建国", rows(list).get(0));
        shadowOf(list).performItemClick(0);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("userId"));
        assertEquals("王建国", chat.getStringExtra("username"));
    }

    @Test
    public void friendsButtonListsTheChatContactsThatOpenTheChat() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        activity.findViewById(R.id.imb_action).performClick();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, next()).setup().get();
        ListView list = list(friends);
        assertEquals("[李彩云, 王建国]", rows(list).toString());
        shadowOf(list).performItemClick(0);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000001", chat.getStringExtra("userId"));
        assertEquals("李彩云", chat.getStringExtra("username"));
    }

    /** A friend shares an item in the chat; tapping it opens the item's screen from the messages tab. */
    private Intent tapShared(String type, String id) {
        EMMessage shared = new EMMessage("13800000001", ME, "分享给你");
        shared.setAttribute("type", type);
        shared.setAttribute("id", id);
        EMClient.getInstance().chatManager().receiveMessage(shared);
        ChatActivity activity = chat("13800000001", "李彩云");
        ListView list = list(activity);
        waitFor(() -> list.getAdapter().getItem(list.getCount() - 1) == shared);
        shadowOf(list).performItemClick(list.getCount() - 1);
        waitFor(() -> true);
        return next();
    }

    @Test
    public void sharedItemTappedInChatOpensItsScreen() {
        Robolectric.buildActivity(MessageActivity.class).setup().get();
        Intent plan = tapShared("planCity", "{\"id\":\"1602\",\"planCity\":{\"id\":\"3\"}}");
        assertEquals(PlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("1602", plan.getStringExtra("id"));
        assertEquals("3", plan.getStringExtra("plan_city_id"));
        Intent goods = tapShared("goods", "12");
        assertEquals(DetailWebViewActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("12", goods.getStringExtra("id"));
    }

    /** Under Robolectric the tab host records the tabs without starting their activities. */
    @Test
    public void backOnTheMessagesTabSwitchesToTheFirstTab() {
        TabHost tabHost = main().getTabHost();
        tabHost.setCurrentTab(2);
        ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
        assertEquals("消息", ((TextView) tab.getIndicatorAsView().findViewById(R.id.tv)).getText().toString());
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, tab.getContentAsIntent()).setup().get();
        messages.onBackPressed();
        waitFor(() -> tabHost.getCurrentTab() == 0);
    }
}
