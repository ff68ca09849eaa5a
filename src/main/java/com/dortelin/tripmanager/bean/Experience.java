/*
 * Parses a travel experience from JSON, holding the city name, a start day cut down to date only,
 * and a count.
 */
package com.dortelin.tripmanager.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Experience {
    public String city;
    public String date;
    public int num;

    @Override
    public String toString() {
        return "Experience{" +
                "city='" + city + '\'' +
                ", date='" + date + '\'' +
                ", num=" + num +
                '}';
    }

    public static Experience getBean(JSONObject json) {
        Experience e = new Experience();
        e.city = json.optString("name");
        e.date = json.optString("startDay");
        e.num = json.optInt("nums");
        try {
            // Quotes are removed from the "yyyy-MM-dd HH:mm:ss" text and the time part is dropped.
            // If parsing fails, the stack trace is printed and date keeps the raw startDay text.
            Date d = simpleDateFormat.parse(e.date.replace("\"", ""));
            e.date = dateFormat.format(d);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return e;
    }

    /**
     * These formatters are shared by all calls, and SimpleDateFormat is not thread-safe, so
     * concurrent getBean calls need outside coordination.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
