/*
 * Shows three linked wheels for province, city and area, filled from a nested JSON array in which
 * each entry's "childs" array holds the next level. Scrolling the province wheel reloads the city
 * wheel from that province and the area wheel from its first city. Scrolling the city wheel
 * reloads only the area wheel. The commit button reads the label at each wheel's current position,
 * passes the three strings to OnSelectedListener and dismisses the dialog, which sits at the
 * bottom of the screen at full display width.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.adapter.wheel.CityAdapter;
import com.dortelin.tripmanager.utils.Utils;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;

/**
 * 地区选择对话框
 */
public class AreaPickerDialog extends Dialog implements View.OnClickListener {
    private WheelView wvProvince, wvCity, wvArea;
    private TextView tvCommit;
    private OnSelectedListener listener;
    private CityAdapter provinceAdapter,cityAdapter,areaAdapter;

    /**
     * Expects areaArray to hold at least one province whose "childs" has at least one city with
     * its own "childs"; the first of each fills the initial city and area wheels.
     */
    public AreaPickerDialog(@NonNull Context context, final JSONArray areaArray) {
        super(context, R.style.MyAlertDialog);
        View rootView = Utils.inflate(R.layout.dialog_ssq);
        wvProvince = (WheelView) rootView.findViewById(R.id.wv_province);
        wvCity = (WheelView) rootView.findViewById(R.id.wv_city);
        wvArea = (WheelView) rootView.findViewById(R.id.wv_area);
        tvCommit = (TextView) rootView.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        initWheelView(wvArea);
        initWheelView(wvProvince);
        initWheelView(wvCity);

        provinceAdapter = new CityAdapter(getContext(), areaArray);
        cityAdapter = new CityAdapter(getContext(), areaArray.optJSONObject(0).optJSONArray("childs"));
        areaAdapter = new CityAdapter(getContext(), areaArray.optJSONObject(0).optJSONArray("childs").optJSONObject(0).optJSONArray("childs"));

        // All three wheels start at the first entry, matching the adapters built from index 0.
        wvProvince.setCurrentItem(0);
        wvCity.setCurrentItem(0);
        wvArea.setCurrentItem(0);

        wvProvince.setViewAdapter(provinceAdapter);
        wvCity.setViewAdapter(cityAdapter);
        wvArea.setViewAdapter(areaAdapter);

        wvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int provincePosition = wheel.getCurrentItem();
                //更新city列表
                JSONArray cityArray = areaArray.optJSONObject(provincePosition).optJSONArray("childs");
                //更新area列表
                JSONArray areaArray = cityArray.optJSONObject(0).optJSONArray("childs");

                // Both lower wheels return to 0 because their old positions may not exist in the
                // new lists; e.g. after picking province 3 they show that province's first city
                // and that city's areas.
                cityAdapter.refresh(cityArray);
                areaAdapter.refresh(areaArray);
                wvCity.setCurrentItem(0);
                wvArea.setCurrentItem(0);
            }
        });

        wvCity.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int cityPosition = wheel.getCurrentItem();
                // The province position is read from its wheel because the city list on screen
                // always belongs to the current province.
                int provincePosition = wvProvince.getCurrentItem();
                //更新area列表
                JSONArray cityArray = areaArray.optJSONObject(provincePosition).optJSONArray("childs");
                JSONArray areaArray = cityArray.optJSONObject(cityPosition).optJSONArray("childs");

                areaAdapter.refresh(areaArray);
                wvArea.setCurrentItem(0);
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The content width is set to the full display width, so the bottom-aligned window spans
        // the screen.
        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.getDisplay().getWidth(), LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedListener(OnSelectedListener onSelectedListener) {
        this.listener = onSelectedListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Positions are read at click time, after any refresh made by the scroll
                // listeners.
                String province = provinceAdapter.getSelectedText(wvProvince.getCurrentItem());
                String city = cityAdapter.getSelectedText(wvCity.getCurrentItem());
                String area = areaAdapter.getSelectedText(wvArea.getCurrentItem());
                if (listener != null) {
                    listener.onSelected(province,city,area);
                }
                // Dismisses even when no listener is set.
                dismiss();
                break;
        }
    }

    private void initWheelView(WheelView wv) {
        wv.setVisibleItems(5);
        wv.setWheelBackground(R.drawable.common_wheel_bg_holo);
        wv.setWheelForeground(R.drawable.common_wheel_val_holo);
        // The shadow fades from opaque white through half-transparent white to fully transparent
        // white.
        wv.setShadowColor(0xffffffff, 0x88ffffff, 0x00ffffff);
    }

    public interface OnSelectedListener {
        void onSelected(String province, String city, String area);
    }
}
