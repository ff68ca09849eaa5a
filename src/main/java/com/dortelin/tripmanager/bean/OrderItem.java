/*
 * Holds one order line parsed from JSON. The line's own id, name, quantity and delivery flag come
 * from the top level. The caption, goods id, both prices and an attribute summary come from its
 * nested "goods" object. When that object is absent, those goods fields keep their defaults.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItem {

    public String goodsId;

    public String id;

    public String name;

    public String caption;

    public String desc;

    public double price;

    public double priceBefore;

    public int quantity;

    public String thumbnail;

    public boolean delivery;

    public static OrderItem getBean(JSONObject obj) {
        OrderItem orderItem = new OrderItem();
        orderItem.id = obj.optString("id");
        orderItem.name = obj.optString("name");
        orderItem.quantity = obj.optInt("quantity");
        orderItem.thumbnail = obj.optString("thumbnail");
        orderItem.delivery = obj.optBoolean("delivery");
        // Set before the goods check so desc is never null, even without goods or attributes.
        orderItem.desc = "";
        JSONObject goodsObj = obj.optJSONObject("goods");
        if (goodsObj != null) {
            orderItem.caption = goodsObj.optString("caption");
            orderItem.goodsId = goodsObj.optString("id");
            // Both prices default to 0 when the key is missing or not numeric.
            orderItem.price = goodsObj.optDouble("price",0);
            orderItem.priceBefore = goodsObj.optDouble("marketPrice",0);
            JSONArray attributes = goodsObj.optJSONArray("goodsAttributes");
            if (attributes != null) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < attributes.length(); i++) {
                    // Each attribute's "value" is followed by the separator "、"; for values "red"
                    // and "L" the buffer holds "red、L、".
                    String value = attributes.optJSONObject(i).optString("value");
                    stringBuffer.append(value);
                    stringBuffer.append("、");
                }
                // Drops the trailing separator, giving "red、L"; an empty array leaves the buffer
                // empty and desc "".
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                orderItem.desc = stringBuffer.toString();
            }
        }
        return orderItem;
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", quantity=" + quantity +
                ", thumbnail='" + thumbnail + '\'' +
                ", delivery=" + delivery +
                '}';
    }
}
