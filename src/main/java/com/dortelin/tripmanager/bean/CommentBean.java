/*
 * A single review parsed from JSON, holding the score, the author's face and nickname, and a date
 * for display.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import org.json.JSONObject;

public class CommentBean {

    public String id;
    public String createDate;
    public String content;
    public int stars;
    public String face;
    public String nikname;

    public static CommentBean getBean(JSONObject json){
        CommentBean bean=new CommentBean();
        bean.id=json.optString("id");
        // The display date comes from the update time: quotes are stripped from updateDate before
        // Utils.getPretty formats it.
        bean.createDate=Utils.getPretty(json.optString("updateDate").replace("\"", ""));
        bean.content=json.optString("content");
        // stars takes the serviceScore value and is 0 when the key is absent.
        bean.stars=json.optInt("serviceScore");
        bean.face=json.optString("memberFace");
        bean.nikname=json.optString("memberNickName");
        return bean;
    }
}
