/*
 * Parses one comment on a spot: its text, score, target content id, an optional author and a
 * creation date that is shortened for display.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SpotCommentBean {
    public String id;

    public String createDate;

    public String content;

    public String contentId;

    public Member member;

    public int score;

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static SpotCommentBean getBean(JSONObject obj) {
        SpotCommentBean bean = new SpotCommentBean();
        bean.id = obj.optString("id");
        bean.createDate = obj.optString("createDate");
        // Quotes are stripped and the value passes through Utils.getPretty before the parse below
        // reads the result.
        bean.createDate=Utils.getPretty(bean.createDate.replace("\"",""));
        bean.content = obj.optString("content");
        bean.contentId = obj.optString("contentId");
        bean.score = obj.optInt("score");
        JSONObject memberObj=obj.optJSONObject("member");
        if (memberObj!=null){
            // Without a "member" object, member stays null.
            bean.member=Member.getBean(memberObj);
        }
        try {
            // If the value fits the full date-time pattern, it is cut to its date part; otherwise
            // the trace is printed and createDate keeps the getPretty result.
            Date date = simpleDateFormat.parse(bean.createDate.replace("\"", ""));
            bean.createDate = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
