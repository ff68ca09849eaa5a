/*
 * Reads a push message's type, id and url from JSON; a null object gives a bean whose three fields
 * all stay null.
 */
package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

public class PushNotificationBean {

    public String type;
    public String id;
    public String url;

    public static PushNotificationBean getBean(JSONObject obj) {
        PushNotificationBean bean = new PushNotificationBean();
        if (obj != null) {
            bean.type = obj.optString("type");
            bean.id = obj.optString("id");
            bean.url = obj.optString("url");
        }
        return bean;
    }

}
