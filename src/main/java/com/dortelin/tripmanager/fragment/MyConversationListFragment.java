/*
 * Shows a conversation list using the fragment_conversations layout and fills it with a single
 * entry: the conversation the Hyphenate chat manager returns for the id "user1". The inflated view
 * is cached, so the list is initialised and refreshed only on first creation.
 */
package com.dortelin.tripmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.dortelin.tripmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义会话列表
 */
public class MyConversationListFragment extends EaseConversationListFragment{

    private View rootView;
    private EaseConversationList conversationListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_conversations, null);
            initViews();
        }
        return rootView;
    }

    /**
     * Binds the fixed conversation list to the list widget, then refreshes it so the entry is
     * drawn.
     */
    private void initViews() {
        conversationListView = (EaseConversationList) rootView.findViewById(R.id.list);
        conversationListView.init(getConversations());
        conversationListView.refresh();
    }

    /**
     * Always returns a one-element list, whose entry is whatever getConversation returns for
     * "user1".
     */
    private List<EMConversation> getConversations() {
        List<EMConversation> conversationList = new ArrayList<>();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("user1");
        conversationList.add(conversation);
        return conversationList;
    }
    
}
