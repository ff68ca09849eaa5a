/*
 * Backs an index-letter city list. The shared list mixes String entries, which are letter
 * headings, with Area entries, and each element's runtime type picks its row style. getView builds
 * a new TextView on each call: headings are grey strips and areas are coloured by their isSelected
 * flag. getLetterPos finds a heading's position so the list can jump to it. refreshSelectedCity
 * changes the flags on matching areas and then redraws.
 */
package com.dortelin.tripmanager.adapter.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Area;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {



    /**
     * Kept by reference, so this is the caller's own list: refreshSelectedCity mutates its Area
     * objects, and outside changes show after notifyDataSetChanged.
     */
    private ArrayList<Object> data;
    /**
     * These type codes are returned by getItemViewType and compared against in getView.
     */
    private static int TYPE_LETTER = 0;
    private static int TYPE_AREA = 1;

    public AreaAdapter(ArrayList<Object> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a String counts as an area, and getView then casts it to Area.
        Object obj = getItem(position);
        if (obj instanceof String) {// 如果是字母, 返回0
            return TYPE_LETTER;
        }
        return TYPE_AREA ;        // 如果是城市, 返回1

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView tvCity;
        if (getItemViewType(i) == TYPE_LETTER) {        // 字母TextView
            tvCity = new TextView(viewGroup.getContext());
            tvCity.setBackgroundColor(Color.rgb(247, 247, 247));
            // Headings get 2dp of vertical padding and area rows 16dp, so headings read as thin
            // separators between groups.
            int padding = Utils.dip2px(2);
            tvCity.setPadding(Utils.dip2px( 6), padding, 0, padding);

            // 绑定数据
            String letter = (String) getItem(i);
            tvCity.setText(letter);

        } else {
            Area area = (Area) getItem(i);
            tvCity = new TextView(viewGroup.getContext());
            tvCity.setBackgroundResource(R.drawable.sel_item_background);
            int padding = Utils.dip2px( 16);
            tvCity.setPadding(Utils.dip2px(6), padding, 0, padding);
            tvCity.setText(area.name);
            // The flag set by refreshSelectedCity decides the colour: the primary colour if
            // selected, the normal text colour otherwise.
            if (area.isSelected) {
                tvCity.setTextColor(Utils.getColor(R.color.colorPrimary));
            }

            else {
                tvCity.setTextColor(Utils.getColor(R.color.textcolor_normal));
            }

        }

        return tvCity;
    }

    // 通过字母获取字母位置
    public int getLetterPos(String letter) {
        // indexOf uses String.equals, so the letter must equal the heading text exactly. It
        // returns the first match, or -1 when no such heading exists.
        return data.indexOf(letter);
    }

    // 通过城市名刷新城市的选择状态
    public void refreshSelectedCity(String cityName, boolean isSelect) {

        // Every area with that name is updated, not only the first, and other areas keep their
        // flags. A name with no match changes nothing but still triggers a redraw.
        for (int i = 0;i < data.size();i++) {
            Object object = data.get(i);
            if (object instanceof Area) {
                Area area = (Area) object;
                if (area.name.equals(cityName))
                    area.isSelected = isSelect;
            }
        }
        notifyDataSetChanged();
    }

}
