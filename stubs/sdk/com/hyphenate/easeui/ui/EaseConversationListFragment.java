// Plain stand-in for Hyphenate EaseUI's EaseConversationListFragment: lists the in-memory conversations that have messages, newest first.
package com.hyphenate.easeui.ui;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the list from the stub's in-memory chat manager on each start and on each message sent or
 * received, keeping only conversations that have messages, newest last message first; EaseUI's own
 * fragment also has a search box, which this stub leaves out.
 */
public class EaseConversationListFragment extends Fragment {
    protected EaseConversationList conversationListView;
    private EaseConversationListItemClickListener listItemClickListener;

    private final DataSetObserver chatObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversationListView = new EaseConversationList(getActivity());
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversationListView.getItem(position));
                }
            }
        });
        return conversationListView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EMClient.getInstance().chatManager().registerObserver(chatObserver);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().unregisterObserver(chatObserver);
    }

    /** Reloads the list (does nothing when a subclass built its own view instead). */
    public void refresh() {
        if (conversationListView != null) {
            conversationListView.init(loadConversationList());
        }
    }

    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }
}
