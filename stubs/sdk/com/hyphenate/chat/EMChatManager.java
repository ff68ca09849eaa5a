// Plain stand-in for the Hyphenate chat SDK's EMChatManager: conversations and messages kept in memory for this run.
package com.hyphenate.chat;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final DataSetObservable observable = new DataSetObservable();
    private final Handler handler = new Handler(Looper.getMainLooper());

    EMChatManager() {
    }

    /** The conversation with this peer, created empty when there is none yet. */
    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A copy, keyed by peer username. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Appends an outgoing message to the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).appendMessage(message);
        notifyChanged();
    }

    /** Test hook: a message arriving from its sender, appended to the conversation with that sender. */
    public void receiveMessage(EMMessage message) {
        getConversation(message.getFrom()).appendMessage(message);
        notifyChanged();
    }

    /** The chat screens register here to be told (on the main thread) when messages arrive or go out. */
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private void notifyChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                observable.notifyChanged();
            }
        });
    }
}
