/*
 * Holds one address record that getAddress parses from a JSONObject, and implements Serializable
 * so the whole record can be written out with Java serialization.
 */
package com.dortelin.tripmanager.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    public String  id;
    public boolean isDefault;
    public String  createDate;
    public String  city;
    public String  province;
    public String  district;
    public String  street;
    public String  name;
    public String  phone;

    @Override
    public String toString() {
        // Lists every field except phone.
        return "Address{" +
                "id='" + id + '\'' +
                ", isDefault=" + isDefault +
                ", name='" + name + '\'' +
                ", createDate='" + createDate + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                '}';
    }

    /**
     * Each value comes from optString or optBoolean, so a missing key gives an empty string or
     * false rather than an error. The JSON keys differ from some field names: "def" fills
     * isDefault and "consignee" fills name.
     */
    public static Address getAddress(JSONObject json){
        Address a =new Address();
        a.id=json.optString("id");
        a.isDefault=json.optBoolean("def");
        a.createDate=json.optString("createDate");
        a.city=json.optString("city");
        a.province=json.optString("province");
        a.district=json.optString("district");
        a.street=json.optString("street");
        a.name=json.optString("consignee");
        a.phone=json.optString("phone");
        return a;
    }


}
