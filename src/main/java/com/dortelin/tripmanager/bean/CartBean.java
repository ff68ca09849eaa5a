/*
 * One shopping cart line parsed from JSON, holding a quantity and the nested goods record.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class CartBean{
    public String id;
    public String createDate;
    public String delFlag;
    public Goods goods;
    public int quantity;


    @Override
    public String toString() {
        return "CartBean{" +
                "id='" + id + '\'' +
                ", createDate='" + createDate + '\'' +
                ", delFlag='" + delFlag + '\'' +
                ", quantity=" + quantity +
                ", goods=" + goods +
                '}';
    }

    public static CartBean getBean(JSONObject json){
        CartBean bean=new CartBean();
        bean.id=json.optString("id");
        bean.createDate=json.optString("createDate");
        bean.delFlag=json.optString("delFlag");
        bean.quantity=json.optInt("quantity");
        JSONObject g=json.optJSONObject("goods");
        // When the goods object is missing, goods stays null, so readers must check it before use.
        if (g!=null) {
            bean.goods=  Goods.getBean(g);
        }
        return bean;
    }
}
