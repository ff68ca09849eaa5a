/*
 * Holds a member's id, nickname and face image from JSON; getBean copies each by key, and missing
 * keys give empty strings.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class Member {
    public String id;
    public String nickname;
    public String face;
    public static Member getBean(JSONObject obj){
        Member member=new Member();
        member.id=obj.optString("id");
        member.nickname=obj.optString("nickname");
        member.face=obj.optString("face");
        return member;
    }
}
