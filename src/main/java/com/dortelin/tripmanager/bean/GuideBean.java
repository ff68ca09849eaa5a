/*
 * A tour guide profile parsed from JSON, holding the service cities as a JSONArray and the guide's
 * comments as SpotCommentBean items.
 */
package com.dortelin.tripmanager.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideBean {

    public String id;
    public String note;
    public JSONArray cityArray;
    public String face;
    public String sex;
    public String birthday;
    public String realname;
    public List<SpotCommentBean> comments;
    public String mobile;

    public static GuideBean getBean(JSONObject json){
        GuideBean g =new GuideBean();
        // Keeps only the part before the first space, which drops any time of day.
        g.birthday=json.optString("birthday").split(" ")[0];
        g.face=json.optString("face");
        g.note=json.optString("note");
        g.realname=json.optString("realName");
        g.sex=json.optString("sex");
        g.id=json.optString("id");
        g.mobile=json.optString("phone");
        try {
            // serviceCity holds JSON array text that is parsed here. If it is missing or invalid,
            // the stack trace is printed and cityArray stays null.
            g.cityArray=new JSONArray(json.optString("serviceCity"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray=json.optJSONArray("guideComments");
        List<SpotCommentBean> commentBeans =new ArrayList<>();
        // A missing guideComments array leaves comments as an empty list, never null.
        if (jsonArray!=null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                commentBeans.add(SpotCommentBean.getBean(jsonArray.optJSONObject(i)));
            }
        }
        g.comments=commentBeans;
        return g;
    }

    @Override
    public String toString() {
        // Prints cityArray under the key serviceCity and leaves out comments and mobile.
        return "GuideBean{" +
                "id='" + id + '\'' +
                ", note='" + note + '\'' +
                ", serviceCity='" + cityArray + '\'' +
                ", face='" + face + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", realname='" + realname + '\'' +
                '}';
    }
}
