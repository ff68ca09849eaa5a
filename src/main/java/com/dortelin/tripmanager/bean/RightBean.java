/*
 * Holds one complaint for display: its text, image URLs, a date string from Utils.getPretty and a
 * title. getGuideBean reads a tour complaint and titles it with its plan city's name. getOrderBean
 * reads an order complaint and titles it with its order number. Both collect the "url" of each
 * image entry in order.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightBean {

    public String desc;

    public ArrayList<String> images;

    public String date;
    public String title;

    /**
     * Prints only desc and images; date and title are left out.
     */
    @Override
    public String toString() {
        return "RightBean{" +
                "desc='" + desc + '\'' +
                ", images=" + images +
                '}';
    }

    public static RightBean getGuideBean(JSONObject obj) {
        RightBean bean = new RightBean();
        bean.desc = obj.optString("complain");
        ArrayList<String> tempImgs = new ArrayList<>();
        // Image entries come from "tourComplainImageList" here but from "complainImageList" in
        // getOrderBean.
        JSONArray imgArray = obj.optJSONArray("tourComplainImageList");
        for (int i = 0; i < imgArray.length(); i++) {
            JSONObject object=imgArray.optJSONObject(i);
            tempImgs.add(object.optString("url"));
        }
        bean.date=Utils.getPretty(obj.optString("updateDate").replace("\"",""));
        JSONObject city=obj.optJSONObject("planCity");
        // Without a "planCity" object the title stays null.
        if (city!=null){
            bean.title=city.optString("name");
        }
        bean.images = tempImgs;
        return bean;
    }

    public static RightBean getOrderBean(JSONObject obj) {
        RightBean bean = new RightBean();
        bean.desc = obj.optString("complain");
        bean.date=Utils.getPretty(obj.optString("updateDate").replace("\"",""));
        ArrayList<String> tempImgs = new ArrayList<>();
        JSONArray imgArray = obj.optJSONArray("complainImageList");
        for (int i = 0; i < imgArray.length(); i++) {
            JSONObject object=imgArray.optJSONObject(i);
            tempImgs.add(object.optString("url"));
        }
        bean.images = tempImgs;
        JSONObject order=obj.optJSONObject("order");
        if (order!=null){
            // For orderNo "123" the title becomes "订单号：123"; with no "order" object it stays null.
            bean.title="订单号："+order.optString("orderNo");
        }
        return bean;
    }
}
