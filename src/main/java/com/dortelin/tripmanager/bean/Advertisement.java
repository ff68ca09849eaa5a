/*
 * Holds one advertisement that getBean reads from a JSONObject, with an empty string for any
 * missing key.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class Advertisement {
    /**
     * These are string constants that can be compared against adType; getBean itself never checks
     * the value.
     */
    public static final String TOUR="TOUR";
    public static final String SHOP="SHOP";
    public static final String WEB="WEB";

    public String id;
    public String adType;
    public String image;
    public String positiontype;
    public String objId;
    public String url;

    public static Advertisement getBean(JSONObject json){
        Advertisement a=new Advertisement();
        a.id=json.optString("id");
        a.adType=json.optString("adType");
        a.image=json.optString("image");
        a.positiontype=json.optString("positiontype");
        a.objId=json.optString("objId");
        a.url=json.optString("url");
        return a;
    }


}
