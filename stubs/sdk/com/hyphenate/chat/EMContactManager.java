// Plain stand-in for the Hyphenate chat SDK's EMContactManager: the contact list kept in memory for this run.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final List<String> contacts = new CopyOnWriteArrayList<>();
    private EMContactListener contactListener;

    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
        this.contactListener = listener;
    }

    /** The chat usernames of the contacts, in the order they were added. */
    public List<String> getAllContactsFromServer() {
        return new ArrayList<>(contacts);
    }

    /** Test hook: a contact added (e.g. a friend request accepted); tells the contact listener on the calling thread. */
    public void notifyContactAdded(String username) {
        if (!contacts.contains(username)) {
            contacts.add(username);
        }
        if (contactListener != null) {
            contactListener.onContactAdded(username);
        }
    }
}
