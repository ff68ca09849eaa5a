package com.dortelin.tripmanager.bean;

/**
 * Entity mapped to table "FRIEND_BEAN" (greenDAO form).
 */
public class FriendBean {

    private String userId;
    private String avatar;
    private String nickname;
    private String emUsername;

    public FriendBean() {
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmUsername() {
        return this.emUsername;
    }

    public void setEmUsername(String emUsername) {
        this.emUsername = emUsername;
    }
}
