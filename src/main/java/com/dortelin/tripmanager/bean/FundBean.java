/*
 * One money-flow entry parsed from JSON, holding its type, remarks as source, flow number, amount
 * and a prettified update date.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import org.json.JSONObject;

public class FundBean {
    public String date;
    public double money;
    public String type;
    public String source;
    public String no;

    public static FundBean getBean(JSONObject json){
        FundBean bean=new FundBean();
        bean.type=json.optString("moneyFlowType");
        bean.source=json.optString("remarks");
        bean.date=Utils.getPretty(json.optString("updateDate").replace("\"", ""));
        // optDouble gives NaN, not 0, when money is missing.
        bean.money=json.optDouble("money");
        bean.no=json.optString("flowNo");
        return bean;
    }
}
