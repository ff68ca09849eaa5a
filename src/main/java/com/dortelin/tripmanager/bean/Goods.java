/*
 * A product record that getBean fills with one field per JSON key, where a missing key gives an
 * empty string, 0 or false.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class Goods {
    public String  id;
    public boolean delivery;
    public int     hints;
    public boolean hot;
    public String  introduction;
    public boolean list;
    public boolean local;
    public boolean marketable;
    public int     monthHits;
    public String  name;
    public double  marketPrice;
    public double  price;
    /**
     * Kept as the raw string under productImages; getBean does not split it.
     */
    public String  productImages;

    public String caption;
    public String  remarks;
    public int     stock;
    public int     sales;
    public String  thumbnail;
    public int     sort;
    public boolean top;

    public static Goods getBean(JSONObject json){
        Goods goods=new Goods();
        goods.id=json.optString("id");
        goods.delivery=json.optBoolean("delivery");
        goods.hints=json.optInt("hints");
        goods.hot=json.optBoolean("hot");
        // Both introduction and caption are read from "caption", so they always hold the same
        // text.
        goods.introduction=json.optString("caption");
        goods.list=json.optBoolean("list");
        goods.marketable=json.optBoolean("marketable");
        goods.monthHits=json.optInt("monthHits");
        goods.name=json.optString("name");
        // Prices are doubles from optDouble, which gives NaN when the key is absent.
        goods.marketPrice=json.optDouble("marketPrice");
        goods.price=json.optDouble("price");
        goods.productImages=json.optString("productImages");
        goods.remarks=json.optString("remarks");
        goods.stock=json.optInt("stock");
        goods.sales=json.optInt("sales");
        goods.thumbnail=json.optString("thumbnail");
        goods.sort=json.optInt("sort");
        goods.local=json.optBoolean("local");
        goods.caption=json.optString("caption");
        return goods;
    }
}
