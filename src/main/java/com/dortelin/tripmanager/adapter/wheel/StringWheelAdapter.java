/*
 * Wheel-picker text adapter that shows each string of a list in the city_name text view of the
 * city_holo_layout row.
 */
package com.dortelin.tripmanager.adapter.wheel;

import android.content.Context;

import com.dortelin.tripmanager.R;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter over a list of strings
 */
public class StringWheelAdapter extends AbstractWheelTextAdapter {

    private List<String> list;

    public StringWheelAdapter(Context context, List<String> list) {
        // NO_RESOURCE here, followed by setItemTextResource, points the text at city_name inside
        // the row layout.
        super(context, R.layout.city_holo_layout, NO_RESOURCE);
        this.list = list;
        setItemTextResource(R.id.city_name);
    }

    @Override
    public int getItemsCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return list.get(index);
    }
}
