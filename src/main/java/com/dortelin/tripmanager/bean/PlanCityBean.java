/*
 * Parses one city stop of a travel plan from JSON, together with its ordered plan items, each
 * carrying a nested tour. getBean builds the city and calls PlanItemBean.getBean for every entry
 * of "planItemses", which in turn calls TourBean.getBean. The Status enum maps the server's status
 * text to constants through a table filled once when the enum loads. The item parser shares two
 * static date formats to shorten creation timestamps to the date.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanCityBean implements Serializable {
    public String id;

    public String planCityNo;

    public String name;

    public String startDay;

    public Status status;

    public boolean pinned;

    public List<PlanItemBean> planItemList;

    public static PlanCityBean getBean(JSONObject obj) {
        PlanCityBean cityBean = new PlanCityBean();
        cityBean.id = obj.optString("id");
        cityBean.name = obj.optString("name");
        cityBean.planCityNo = obj.optString("planCityNo");
        // An unknown or missing status gives null; lookup is by the text, so "WILLDONE" yields
        // ABOUT_TO_BEGIN while "ABOUT_TO_BEGIN" yields null.
        cityBean.status = Status.fromString(obj.optString("status"));
        cityBean.startDay = Utils.formatDate(obj.optString("startDay"));
        // The list is created even when the array is missing, so planItemList is never null.
        List<PlanItemBean> itemList = new ArrayList<>();
        JSONArray array = obj.optJSONArray("planItemses");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries keep the array's order.
                itemList.add(PlanItemBean.getBean(array.optJSONObject(i)));
            }
        }
        cityBean.planItemList = itemList;
        return cityBean;
    }


    public enum Status {
        UNSELECT("UNSELECT"),//未选择
        UNDO("UNDO"),//未开始
        /**
         * The constant's name differs from its text; parsing and toString both use "WILLDONE".
         */
        ABOUT_TO_BEGIN("WILLDONE"),//即将开始
        DOING("DOING"),//进行中
        DONE("DONE");//已完成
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

    public static class PlanItemBean implements Serializable {
        /**
         * createDate : "2017-12-19 10:22:26"
         * id : "1"
         * lat : 74.12
         * lon : 0
         * name : "去宿舍"
         * planItemNo : "234"
         */
        private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * Shared by every call; getBean parses with the full date-time pattern above and reformats
         * with this date-only one.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        public String createDate;
        public String id;
        public double lat;
        public double lon;
        public String name;
        public String planItemNo;
        public TourBean tourBean;

        public static PlanItemBean getBean(JSONObject obj) {
            PlanItemBean planItemBean = new PlanItemBean();
            planItemBean.id = obj.optString("id");
            planItemBean.planItemNo = obj.optString("planItemNo");
            planItemBean.name = obj.optString("name");
            // Coordinates default to -1 when absent or non-numeric, unlike TourBean, which leaves
            // NaN.
            planItemBean.lat = obj.optDouble("lat", -1);
            planItemBean.lon = obj.optDouble("lon", -1);
            planItemBean.createDate = obj.optString("createDate");
            // TourBean.getBean does not accept null, so a plan item without a "tour" object, such
            // as a custom stop, gets an empty one.
            JSONObject tour = obj.optJSONObject("tour");
            planItemBean.tourBean = TourBean.getBean(tour != null ? tour : new JSONObject());
            try {
                // Quotes are stripped first; a value in the full pattern is cut to its date part,
                // so "yyyy-MM-dd HH:mm:ss" input becomes "yyyy-MM-dd".
                Date date = simpleDateFormat.parse(planItemBean.createDate.replace("\"", ""));
                planItemBean.createDate = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return planItemBean;
        }

        public static class TourBean implements Serializable{

            /**
             * city : "三亚"
             * id : "1"
             * lat : 19.182395
             * lon : 0
             * title : "中和大道"
             */

            public String city;
            public String id;
            public String image;
            public double lat;
            public double lon;
            public String title;

            /**
             * Missing keys give empty strings, and lat or lon become NaN when absent.
             */
            public static TourBean getBean(JSONObject obj) {
                TourBean tourBean = new TourBean();
                tourBean.id = obj.optString("id");
                tourBean.title = obj.optString("title");
                tourBean.image = obj.optString("image");
                tourBean.city = obj.optString("city");
                tourBean.lat = obj.optDouble("lat");
                tourBean.lon = obj.optDouble("lon");
                return tourBean;
            }
        }
    }

}
