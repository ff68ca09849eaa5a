/*
 * The conversation with one chat user, started from MessageActivity and FriendsActivity with the
 * extras "userId" (the peer's chat username) and "username" (the name shown in the title). The
 * messages and the input box are EaseUI's chat fragment, handed the same two values.
 */
package com.dortelin.tripmanager.activity.message;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

    private String userId;
    private String username;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        username = getIntent().getStringExtra("username");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        EaseChatFragment chatFragment = new EaseChatFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("username", username);
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment).commit();
    }

    @Override
    public String getMyTitle() {
        return username;
    }
}
