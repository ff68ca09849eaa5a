// Plain stand-in for Hyphenate EaseUI's EaseUI controller: holds the app context and the user profile provider.
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static EaseUI instance;

    private EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /** Nothing to set up in this stand-in; the options are not used. */
    public void init(Context context, Object options) {
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        this.userProvider = provider;
    }

    /** The nickname the profile provider gives for this chat user, or the username itself. */
    public String getDisplayName(String username) {
        if (userProvider != null) {
            EaseUser user = userProvider.getUser(username);
            if (user != null && !TextUtils.isEmpty(user.getNickname())) {
                return user.getNickname();
            }
        }
        return username;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
