/*
 * Main message screen, showing the EaseUI conversation list once the friend list has loaded
 * through FriendUtils. requestData shows a progress dialog and calls getAllFriends. The
 * FriendCallback onResponse then dismisses the dialog and, on success, attaches the conversation
 * fragment. A receiver registered in initData and unregistered in onDestroy turns
 * "textmessage_click" broadcasts into detail screens chosen by their "type". A contact listener
 * reloads friends whenever a contact is added.
 */
package com.dortelin.tripmanager.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.tourism.PlanDetailActivity;
import com.dortelin.tripmanager.activity.tourism.SpotDetailActivity;
import com.dortelin.tripmanager.bean.FriendBean;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.FriendUtils;
import com.dortelin.tripmanager.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements FriendUtils.FriendCallback {

    private static final int FRIENDS_LIST=0;

    private EaseConversationListFragment fragment;
    private EMContactListener contactListener;

    /**
     * Each broadcast carries "type" and "id" extras; for "planCity" the id is a JSON object, and
     * for the other types it is a plain id passed through as "id".
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.dortelin.tripmanager.textmessage_click".equals(action)){
                String type = intent.getExtras().getString("type");
                String id = intent.getExtras().getString("id");
                if("planCity".equals(type)){
                    try {
                        // E.g. an id of {"id":"7","planCity":{"id":"3"}} opens PlanDetailActivity
                        // with id 7 and plan_city_id 3; malformed JSON is printed and nothing
                        // opens.
                        JSONObject object=new JSONObject(id);
                        String planId = object.optString("id");
                        String planCityId=object.optJSONObject("planCity").optString("id");
                        startActivity(new Intent(MessageActivity.this,PlanDetailActivity.class)
                                .putExtra("id",planId).putExtra("plan_city_id",planCityId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("goods".equals(type)){
                    startActivity(new Intent(MessageActivity.this,DetailWebViewActivity.class)
                            .putExtra("id",id));
                }else if("tour".equals(type)){
                    startActivity(new Intent(MessageActivity.this,SpotDetailActivity.class)
                            .putExtra("id",id));
                }else if("plan".equals(type)){
                    startActivity(new Intent(MessageActivity.this,PlanDetailActivity.class)
                            .putExtra("id",id));
                }
            }
        }
    };

    private FriendUtils friendUtils;
    /**
     * Created lazily once and reused, so requestData and the contact listener share one
     * FriendUtils whose callback is this activity.
     */
    public FriendUtils getFriendUtils(){
        if(friendUtils==null){
            friendUtils=new FriendUtils(this);
        }
        return friendUtils;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        fragment=new EaseConversationListFragment();
        fragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                String id = conversation.conversationId();
                // The conversation id is the peer's Hyphenate username; it is used as the chat
                // title when no nickname is stored.
                FriendBean friendBean = FriendUtils.getFriendByEmUsername(id);
                String nickName = friendBean.getNickname();
                startActivity(new Intent(MessageActivity.this,ChatActivity.class)
                        .putExtra("userId",id).putExtra("username",TextUtils.isEmpty(nickName)?id:nickName));
            }
        });
        // The listener is set on the global EMClient until onDestroy; only onContactAdded acts,
        // refetching friends, which calls onResponse again and replaces the fragment once more.
        contactListener = new EMContactListener() {
            @Override
            public void onContactAdded(String s) {
                //添加好友了
                getFriendUtils().getAllFriends();
            }

            @Override
            public void onContactDeleted(String s) {
                //删除好友
            }

            @Override
            public void onContactInvited(String s, String s1) {
                //收到好友邀请
            }

            @Override
            public void onFriendRequestAccepted(String s) {
                //好友同意了
            }

            @Override
            public void onFriendRequestDeclined(String s) {
                //好友拒绝了
            }
        };
        EMClient.getInstance().contactManager().setContactListener(contactListener);
    }


    private void initData(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dortelin.tripmanager.textmessage_click");
        // Registration here pairs with unregisterReceiver in onDestroy; Android throws if a
        // receiver that was never registered is unregistered.
        registerReceiver(myReceiver,intentFilter);

        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        showProgressDialog();
        // The result arrives in onResponse(boolean, String), which must dismiss the dialog shown
        // just above.
        getFriendUtils().getAllFriends();
    }

    @Override
    public void onResponse(boolean status, String msg) {
        dismissDialog();
        // The conversation list is attached only on success; on failure the server message is
        // toasted and the container is left as it was.
        if(status){
            //会话
            getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
        }else{
            Utils.showToast(msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        EMClient.getInstance().contactManager().removeContactListener(contactListener);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // The action button in the title bar opens the friend list.
            case R.id.imb_action://好友列表
                startActivity(new Intent(this,FriendsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it only sends the
        // "action_switch" broadcast with no extras.
        BroadcastUtils.sendBroadcast(BroadcastUtils.ACTION_SWITCH,null);
    }

}
