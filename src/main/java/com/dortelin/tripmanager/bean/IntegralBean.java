/*
 * Holds one points-ledger entry parsed from JSON, plus a shared table mapping the two entry-type
 * codes to display labels.
 */
package com.dortelin.tripmanager.bean;

import java.util.HashMap;

import org.json.JSONObject;

public class IntegralBean {
    public String id;

    public String date;//日期

    public String integral;//积分

    public String desc;//描述

    public String type;//类型

    public static HashMap<String, String> hashMap = new HashMap<>();

    static {
        hashMap.put(IntegralBean.TYPE_SPEND, "积分扣除");
        hashMap.put(IntegralBean.TYPE_BESTOW, "积分收入");
    }

    //积分流水类型
    public static final String TYPE_SPEND = "SPEND";//花费
    public static final String TYPE_BESTOW = "BESTOW";//获赠

    public static IntegralBean getIntegral(JSONObject obj) {
        IntegralBean bean = new IntegralBean();
        bean.id = obj.optString("id");
        // Keeps only the text before the first space, so a date-time value leaves just its date
        // part; a missing value gives an empty string.
        String updateDate = obj.optString("updateDate").split(" ")[0];
        updateDate = updateDate.replace("\"", "");
        bean.date = updateDate;
        bean.integral = obj.optString("credit");
        bean.desc = obj.optString("reason");
        bean.type = obj.optString("type");
        return bean;
    }
}
