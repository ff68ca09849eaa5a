/*
 * One contract entry parsed from JSON, holding its title, id, date and a signed flag.
 */
package com.dortelin.tripmanager.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class ContractBean {
    public String title;
    public String id;
    public boolean isSigned;
    public String date;

    public static ContractBean getBean(JSONObject json) {
        ContractBean c = new ContractBean();
        // Keeps only the date part: quotes are removed and the text before the first space is
        // taken, so "yyyy-MM-dd HH:mm:ss" keeps "yyyy-MM-dd".
        c.date = json.optString("updateDate").replace("\"", "").split(" ")[0];
        c.id = json.optString("id");
        // A contract counts as signed whenever signPic is present and non-empty.
        c.isSigned = !TextUtils.isEmpty(json.optString("signPic"));
        c.title = json.optString("name");
        return c;
    }
}
