/*
 * One category record built by getBean from a JSONObject, where a missing text key becomes an
 * empty string and a missing number or flag becomes 0 or false.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class Category {
    public String id;
    public int grade;
    public String name;
    public String image;
    public boolean inIndex;
    public int sort;

    public static Category getBean(JSONObject json){
        Category c =new Category();
        c.id=json.optString("id");
        c.grade=json.optInt("grade");
        c.name=json.optString("name");
        c.image=json.optString("image");
        c.sort=json.optInt("sort");
        c.inIndex=json.optBoolean("inIndex");

        return c;
    }



}
