/*
 * An order parsed from JSON, holding its totals, recipient, status and comment flag, plus a list
 * of OrderItem built from "orderItems". The full source JSON text is also kept in json.
 */
package com.dortelin.tripmanager.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrderBean {
    public String id;
    public String orderNo;
    public String address;
    public double amount;
    public String consignee;
    public double freight;
    public String phone;
    public String status;
    public List<OrderItem> itemList;
    public boolean isComment;
    public String json;

    public static GoodsOrderBean getBean(JSONObject json) {
        GoodsOrderBean bean = new GoodsOrderBean();
        // The raw JSON text is saved so the whole order stays available as text.
        bean.json = json.toString();
        bean.id = json.optString("id");
        bean.orderNo = json.optString("orderNo");
        bean.address = json.optString("address");
        // amount comes from optDouble and is NaN when the key is absent, unlike freight, which
        // defaults to 0.
        bean.amount = json.optDouble("amount");
        bean.consignee = json.optString("consignee");
        // Read as a double, so a charge with cents keeps them; 0 when missing.
        bean.freight = json.optDouble("freight", 0);
        bean.phone = json.optString("phone");
        bean.status = json.optString("status");
        bean.isComment=json.optBoolean("comment");
        // Each array element becomes an OrderItem in the same order, so an empty array gives an
        // empty list.
        JSONArray array = json.optJSONArray("orderItems");
        List<OrderItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(OrderItem.getBean(array.optJSONObject(i)));
        }
        bean.itemList = items;
        return bean;
    }

    @Override
    public String toString() {
        return "GoodsOrderBean{" +
                "id='" + id + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", address='" + address + '\'' +
                ", amount=" + amount +
                ", consignee='" + consignee + '\'' +
                ", freight=" + freight +
                ", phone='" + phone + '\'' +
                ", status='" + status + '\'' +
                ", itemList=" + itemList +
                '}';
    }
}
