// Plain stand-in for Hyphenate EaseUI's EaseConversationList: a ListView of conversations (peer name and last message).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows only the peer's display name and the last message's text; EaseUI's own list rows
 * also show an avatar, the message time and an unread count.
 */
public class EaseConversationList extends ListView {
    private final List<EMConversation> conversations = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMConversation conversation = getItem(position);
            EMMessage last = conversation.getLastMessage();
            ((TextView) view.findViewById(android.R.id.text1))
                    .setText(EaseUI.getInstance().getDisplayName(conversation.conversationId()));
            ((TextView) view.findViewById(android.R.id.text2)).setText(last == null ? "" : last.getText());
            return view;
        }
    };

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these conversations, in the given order. */
    public void init(List<EMConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }
}
