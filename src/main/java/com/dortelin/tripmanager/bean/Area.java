/*
 * A region node parsed from JSON, with a child list that getBean starts empty for the caller to
 * fill, flags for display, and a pinyin key used for sorting.
 */
package com.dortelin.tripmanager.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Area implements Comparable<Area> {
    public String id;
    public String name;
    public String parentId;
    public int sort;
    public String code;
    public String type;
    /**
     * Never null after getBean, which starts it as an empty list.
     */
    public List<Area> childs;

    /**
     * These flags are not read from JSON, except that hasTour is; isSelected stays false until
     * other code sets it.
     */
    public boolean isSelected;
    public boolean hasTour;

    /**
     * getBean does not set this value. compareTo needs it on both areas before any sort, or the
     * call throws a NullPointerException.
     */
    public String pinyin;

    public static Area getBean(JSONObject json){
        Area a=new Area();
        a.id=json.optString("id");
        a.name=json.optString("name");
        a.parentId=json.optString("parentId");
        a.sort=json.optInt("sort");
        a.code=json.optString("code");
        a.type=json.optString("type");
        a.hasTour=json.optBoolean("hasTour");
        a.childs=new ArrayList<>();
        return a;
    }


    @Override
    public int compareTo(Area another) {
        // Orders areas by their pinyin strings, so "beijing" comes before "shanghai".
        return pinyin.compareTo(another.pinyin);
    }

    @Override
    public String toString() {
        return "Area{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                ", sort=" + sort +
                ", code='" + code + '\'' +
                ", type='" + type + '\'' +
                ", childs=" + childs +
                '}';
    }
}
