/*
 * Holds one identity-card record parsed from a JSON object, with its number, both image URLs,
 * remarks and a review status. getBean copies each field by key, and the nested Status enum turns
 * a status string into a constant through a lookup table built once when the enum loads.
 */
package com.dortelin.tripmanager.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IDCardBean implements Serializable {
    public String id;

    public String name;//姓名

    public String idNum;//证件号码

    public String frontUrl;//正面图片

    public String backUrl;//反面图片

    public Status status;

    public String remarks;

    public static IDCardBean getBean(JSONObject obj) {
        IDCardBean idCardBean = new IDCardBean();
        idCardBean.name = obj.optString("name");
        idCardBean.idNum = obj.optString("idNum");
        idCardBean.id = obj.optString("id");
        idCardBean.frontUrl = obj.optString("frontUrl");
        idCardBean.backUrl = obj.optString("backUrl");
        // The status comes from the "delFlag" key; a missing key gives an empty string, which
        // matches no constant, so status is then null.
        idCardBean.status = Status.fromString(obj.optString("delFlag"));
        idCardBean.remarks = obj.optString("remarks");
        return idCardBean;
    }

    //记录状态
    public enum Status {
        NORMAL("NORMAL"),//正常
        DELETE("DELETE"),//删除
        AUDIT("AUDIT"),//待审核
        NOTPASS("NOTPASS");//审核不通过

        /**
         * Keyed by each constant's text, so lookups are exact and case-sensitive.
         */
        private static final Map<String, Status> stringToEnum = new HashMap<>();

        static {
            for (Status flag : values()) {
                stringToEnum.put(flag.toString(), flag);
            }
        }

        private String text;

        Status(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public static Status fromString(String symbol) {
            return stringToEnum.get(symbol);
        }

        @Override
        public String toString() {
            return this.text;
        }
    }
}
