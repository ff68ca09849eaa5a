/*
 * Parses one travel-plan order from JSON: contact details, order number, dates, amount, budget,
 * guide rating and the list of city stops, each built by PlanCityBean.getBean. The status stays a
 * raw string, and statusHashMap turns it into one of the int codes declared here. authFlag reuses
 * the identity-card status lookup.
 */
package com.dortelin.tripmanager.bean;

import com.dortelin.tripmanager.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanOrderBean implements Serializable{
    public String id;
    public String name;//名字
    public String contacts;//联系人姓名
    public String phone;//联系人电话
    public String planNo;//订单号
    public String startDay;//开始时间
    public String amount;//金额
    public String status;//订单状态
    public String updateTime;//更新时间
    public int guideStar;//导游星级
    public List<PlanCityBean> list;//城市列表
    public String days;//天数
    public String bugdet;//每天花费
    public String tourType;//跟团模式
    public String nums; //导游报名及确认人数
    public IDCardBean.Status authFlag;//实名认证

    public static final int CREATE = 0;// 创建
    public static final int SUBMIT = 1;//提交
    public static final int CONSULT = 2;//咨询
    public static final int UNPAID = 3;//未支付
    public static final int PAID = 4;//已支付
    public static final int WILLDONE = 5;//即将开始
    public static final int DOING = 6;//出行中
    public static final int DONE = 7;//已完成

    /**
     * Holds only the five codes CREATE through PAID; get on any other status text returns null,
     * and unboxing that into an int would throw.
     */
    public static HashMap<String, Integer> statusHashMap = new HashMap<>();

    static {
        statusHashMap.put("CREATE", CREATE);
        statusHashMap.put("SUBMIT", SUBMIT);
        statusHashMap.put("CONSULT", CONSULT);
        statusHashMap.put("UNPAID", UNPAID);
        statusHashMap.put("PAID", PAID);
    }

    public static PlanOrderBean getBean(JSONObject obj) {
        PlanOrderBean planOrderBean = new PlanOrderBean();
        planOrderBean.id = obj.optString("id");
        // Missing or unknown text gives null.
        planOrderBean.authFlag = IDCardBean.Status.fromString(obj.optString("authFlag"));
        planOrderBean.phone = obj.optString("phone");
        planOrderBean.contacts = obj.optString("contacts");
        planOrderBean.name = obj.optString("name");
        planOrderBean.planNo = obj.optString("planNo");
        // Defaults to 0 when the key is missing or not an integer.
        planOrderBean.guideStar = obj.optInt("guideStar");
        planOrderBean.status = obj.optString("status");
        // Goes through Utils.formatDate, the same path PlanCityBean uses for its own start day.
        planOrderBean.startDay = Utils.formatDate(obj.optString("startDay"));
        planOrderBean.amount = obj.optString("amount");
        // Only quote characters are removed; the date-time text is otherwise kept as sent.
        planOrderBean.updateTime = obj.optString("updateDate").replace("\"", "");
        planOrderBean.days = obj.optString("days");
        // Read from the "budget" key.
        planOrderBean.bugdet = obj.optString("budget");
        planOrderBean.tourType=obj.optString("tourType");
        planOrderBean.nums=obj.optString("nums");
        List<PlanCityBean> list = new ArrayList<>();
        // A missing "planCities" array gives null, and the list then stays empty.
        JSONArray array = obj.optJSONArray("planCities");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Cities keep the array's order, and each brings its own parsed plan items.
                list.add(PlanCityBean.getBean(array.optJSONObject(i)));
            }
        }
        planOrderBean.list = list;
        return planOrderBean;
    }
}
