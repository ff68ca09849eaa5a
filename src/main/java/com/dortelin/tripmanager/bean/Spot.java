/*
 * Builds a spot summary from JSON: a date from a millisecond timestamp, plus the id, name,
 * description and logo of the first entry of its "data" array.
 */
package com.dortelin.tripmanager.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Spot {
    public String id;

    public String imageUrl;

    public String name;

    public String desc;

    public String date;

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public String toString() {
        return "Spot{" +
                "id='" + id + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    public static Spot getSpot(JSONObject obj){
        Spot spot=new Spot();
        // "add_time" is read as milliseconds since the epoch and formatted in the default time
        // zone; a missing key gives 0, the epoch's own date.
        spot.date=simpleDateFormat.format(new Date(obj.optLong("add_time")));
        JSONArray array=obj.optJSONArray("data");
        // Only the first element is used; a missing or empty array leaves the four fields null.
        if (array!=null&&array.length()>0){
            JSONObject temp=array.optJSONObject(0);
            spot.id=temp.optString("goods_id");
            spot.name=temp.optString("goods_name");
            spot.desc=temp.optString("goods_describe");
            spot.imageUrl=temp.optString("goods_logo");
        }
        return spot;
    }
}
