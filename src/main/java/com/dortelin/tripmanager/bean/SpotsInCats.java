/*
 * Holds one category of scenic spots parsed from JSON: its id, its name from "categoryName", its
 * description and image, and the list of spots, each built by Scenery.getBean.
 */
package com.dortelin.tripmanager.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotsInCats {
    public String id;


    public String desc;


    public String name;


    public String image;


    public List<Scenery> sceneryList;

    public static SpotsInCats getBean(JSONObject obj) {
        SpotsInCats spotsInCats = new SpotsInCats();
        spotsInCats.desc = obj.optString("description");
        spotsInCats.name = obj.optString("categoryName");
        spotsInCats.image = obj.optString("image");
        spotsInCats.id = obj.optString("id");
        // A missing "tours" array gives null, and the list then stays empty.
        JSONArray array = obj.optJSONArray("tours");
        List<Scenery> sceneryList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Spots keep the array's order, and each entry is parsed on its own by
                // Scenery.getBean.
                sceneryList.add(Scenery.getBean(array.optJSONObject(i)));
            }
        }
        spotsInCats.sceneryList = sceneryList;
        return spotsInCats;
    }
}
