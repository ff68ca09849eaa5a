/*
 * Holds one scenic spot parsed from JSON, with its text, counters, ratings and coordinates;
 * getBean copies every field by key. Missing strings become empty, missing ints 0, a missing "hot"
 * false, and missing coordinates NaN.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

/**
 * 景点里面的景点item
 */
public class Scenery {
    public String id;
    public String title;
    public String image;//图片
    public String keywords;
    public String city;
    public boolean hot;//是否是热门
    public int recommend;//推荐指数
    public int tourStar;//导游星级
    public int hits;//点击率
    public String openTimeRange;//开放时间
    public String rideGuide;//公交路线
    public int commentNum;//评论数
    public String address;//地址
    public String description;//描述
    public double lat;//纬度
    public double lon;//经度


    public static Scenery getBean(JSONObject obj) {
        Scenery scenery = new Scenery();
        scenery.id = obj.optString("id");
        scenery.title = obj.optString("title");
        scenery.image = obj.optString("image");
        scenery.keywords = obj.optString("keywords");
        scenery.city = obj.optString("city");
        scenery.hot = obj.optBoolean("hot");
        scenery.recommend = obj.optInt("recommend");
        scenery.tourStar = obj.optInt("tourStar");
        scenery.hits = obj.optInt("hits");
        scenery.openTimeRange = obj.optString("openTimeRange");
        scenery.rideGuide = obj.optString("rideGuide");
        // The count is read from the key spelled "commnetNum", so the JSON must use that spelling
        // for commentNum to be filled.
        scenery.commentNum = obj.optInt("commnetNum");
        scenery.address = obj.optString("address");
        scenery.description = obj.optString("description");
        // Latitude and longitude use optDouble without a default, unlike PlanItemBean, which falls
        // back to -1.
        scenery.lat = obj.optDouble("lat");
        scenery.lon = obj.optDouble("lon");
        return scenery;
    }

}
