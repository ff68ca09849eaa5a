/*
 * Shows a sheet at the bottom of the screen with a WheelPicker created in code and added to an
 * inflated layout. setData feeds the strings to both the picker and the list field.
 * onWheelSelected records the settled index, and OK looks that index up in the list, reports it to
 * the listener and dismisses, while cancel only dismisses.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerDialog extends Dialog implements WheelPicker.OnWheelChangeListener, View.OnClickListener {

    private WheelPicker picker;
    private List<String> list;
    /**
     * Starts at 0 and changes only through onWheelSelected, so OK without scrolling reports index
     * 0. It is not reset when setData replaces the list.
     */
    private int position;

    private OnItemSelectedListener listener;


    public interface OnItemSelectedListener {
        void onItemSelected(int position, String value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Requires setData to have run and a listener to have been passed to the
                // constructor, because both are used here without checks.
                String item = list.get(position);
                listener.onItemSelected(position, item);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setData(List<String> list) {
        // Keeps the caller's own list, so later changes to that list affect what OK reads.
        this.list = list;
        picker.setData(list);
    }

    public void setData(String[] array) {
        // The array version copies the items into a new list instead.
        this.list = new ArrayList<>();
        for (String item : array) {
            list.add(item);
        }
        picker.setData(list);
    }

    public WheelPickerDialog(Context context, OnItemSelectedListener listener) {
        super(context, R.style.MyAlertDialog);
        LinearLayout rootView = (LinearLayout) Utils.inflate(R.layout.dialog_wheel_picker);
        picker = new WheelPicker(context);

        picker.setCurved(true);
        picker.setCurtain(true);
        picker.setCurtainColor(Color.argb(10, 0, 0, 0));
        picker.setBackgroundColor(Color.WHITE);
        picker.setItemSpace(Utils.dip2px(5));
        picker.setItemTextColor(Utils.getColor(R.color.textcolor_light));
        picker.setSelectedItemTextColor(Utils.getColor(R.color.textcolor_normal));

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        rootView.addView(picker);
        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.getDisplay().getWidth(),
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        this.listener = listener;

        picker.setOnWheelChangeListener(this);

        // These lookups go through the dialog window, so they must come after setContentView to
        // find the buttons in rootView.
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onWheelScrolled(int offset) {

    }

    @Override
    public void onWheelSelected(int position) {
        this.position = position;
    }

    @Override
    public void onWheelScrollStateChanged(int state) {

    }
}
