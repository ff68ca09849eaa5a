// Plain stand-in for Hyphenate EaseUI's EaseChatFragment: the in-memory messages with one peer, an input box and a send button.
package com.hyphenate.easeui.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.List;

/**
 * Arguments: "userId" (the peer's chat username) and optionally "username" (the name shown for
 * the peer). Tapping a message carrying the attributes "type" and "id" of a shared item
 * broadcasts ACTION_TEXT_MESSAGE_CLICK with those two as string extras.
 */
public class EaseChatFragment extends Fragment {
    public static final String ACTION_TEXT_MESSAGE_CLICK = "com.dortelin.tripmanager.textmessage_click";

    private String toChatUsername;
    private String peerName;
    private ArrayAdapter<EMMessage> adapter;
    private EditText etMessage;

    private final DataSetObserver chatObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Only "userId" and "username" are read here; the chat type argument that EaseUI's
        // fragment reads to choose between single and group chats is ignored, so every chat is
        // treated as a single chat.
        toChatUsername = args == null ? "" : args.getString("userId", "");
        peerName = args == null ? null : args.getString("username");
        if (TextUtils.isEmpty(peerName)) {
            peerName = EaseUI.getInstance().getDisplayName(toChatUsername);
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(getActivity());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                boolean sent = toChatUsername.equals(message.getTo());
                view.setText((sent ? "我" : peerName) + "：" + message.getText());
                view.setGravity(Gravity.CENTER_VERTICAL | (sent ? Gravity.END : Gravity.START));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(adapter.getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        etMessage = new EditText(getActivity());
        inputBar.addView(etMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btnSend = new Button(getActivity());
        btnSend.setText("发送");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(etMessage.getText().toString().trim());
            }
        });
        inputBar.addView(btnSend);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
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

    /** Sends a non-empty text to the peer and clears the input box. */
    protected void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Only plain text goes out from this stub, and EMMessage is built directly from the sender
        // and receiver, whereas EaseUI's fragment also offers voice, pictures and other message
        // kinds through its input menu.
        EMMessage message = new EMMessage(EMClient.getInstance().getCurrentUser(), toChatUsername, content);
        EMClient.getInstance().chatManager().sendMessage(message);
        etMessage.setText("");
        refresh();
    }

    private void onMessageClick(EMMessage message) {
        String type = message.getStringAttribute("type");
        String id = message.getStringAttribute("id");
        if (TextUtils.isEmpty(type) || id == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TEXT_MESSAGE_CLICK);
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        getActivity().sendBroadcast(intent);
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages();
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(messages);
        adapter.notifyDataSetChanged();
    }
}
