/*
 * Supplies a wheel picker with labels taken from a JSONArray of objects, reading each one's "name"
 * key into the city_name view of city_holo_layout. refresh swaps in a new array and invalidates
 * the wheel so that it redraws.
 */
package com.dortelin.tripmanager.adapter.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dortelin.tripmanager.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address wheel adapter
 */
public class CityAdapter extends AbstractWheelTextAdapter {

    private JSONArray array;

    public void refresh(JSONArray jsonArray){
        this.array=jsonArray;
        notifyDataInvalidatedEvent();
    }

    public CityAdapter(Context context,  JSONArray array) {

        super(context, R.layout.city_holo_layout, NO_RESOURCE);
        this.array=array;


        setItemTextResource(R.id.city_name);
    }


    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        // A null array gives an empty wheel with no items.
        return array==null?0: array.length();
    }

    @Override
    protected CharSequence getItemText(int index) {
      // An index that holds no object yields an empty label rather than an error.
      JSONObject json=array.optJSONObject(index);
        return json==null?"":json.optString("name");
    }
    /**
     * Returns the same name the wheel shows at that index, so the chosen entry can be read back.
     */
    public String getSelectedText(int index){
        JSONObject json=array.optJSONObject(index);
        return json==null?"":json.optString("name");
    }
}
