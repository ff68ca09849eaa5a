package com.dortelin.tripmanager.bean;

import org.json.JSONObject;

/**
 * Parsed from a push payload; a null payload gives a bean with all fields null.
 */
public class PushNotificationBean {

    public String type;
    public String id;
    public String url;

    public static PushNotificationBean getBean(JSONObject obj) {
        PushNotificationBean bean = new PushNotificationBean();
        if (obj != null) {
            bean.type = obj.optString("type");
            bean.id = obj.optString("id");
            // The url field is filled from the "id" key, so url and id always hold the same value.
            bean.url = obj.optString("id");
        }
        return bean;
    }

}
