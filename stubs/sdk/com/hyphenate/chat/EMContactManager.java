// Plain stand-in for the Hyphenate chat SDK's EMContactManager: the contacts of the logged-in chat user, asked of the backend stand-in.
package com.hyphenate.chat;

import com.dortelin.tripmanager.http.HttpHelper;
import com.hyphenate.EMContactListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EMContactManager {
    private EMContactListener contactListener;

    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
        this.contactListener = listener;
    }

    public void removeContactListener(EMContactListener listener) {
        if (contactListener == listener) {
            contactListener = null;
        }
    }

    /**
     * The chat usernames of the current user's contacts, from the backend stand-in's chat_contacts
     * (at the app's base URL). A network call: run it off the main thread. Throws when the reply
     * does not come or is not a success.
     */
    public List<String> getAllContactsFromServer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", EMClient.getInstance().getCurrentUser());
        String reply = HttpHelper.get("chat_contacts", params);
        if (reply == null || new JSONObject(reply).optInt("rec_code", -1) != 0) {
            throw new Exception("获取联系人失败: " + reply);
        }
        JSONArray array = new JSONObject(reply).getJSONArray("obj");
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            contacts.add(array.getString(i));
        }
        return contacts;
    }

    /** Test hook: a contact added (e.g. a friend request accepted); tells the contact listener on the calling thread. */
    public void notifyContactAdded(String username) {
        if (contactListener != null) {
            contactListener.onContactAdded(username);
        }
    }
}
