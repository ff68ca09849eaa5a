/*
 * Pairs a guide, which GuideBean.getBean parses from the nested "guide" object, with the text
 * under "advantage", stored as desc.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class ChooseGuideBean {
    public String desc;
    public String id;
    public GuideBean guideBean;

    public static ChooseGuideBean getBean(JSONObject json){
        ChooseGuideBean bean=new ChooseGuideBean();
        bean.desc=json.optString("advantage");
        bean.id=json.optString("id");
        bean.guideBean=GuideBean.getBean(json.optJSONObject("guide"));
        return bean;
    }
}
