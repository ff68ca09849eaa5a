/*
 * Shows a minus button, the current count and a plus button in one horizontal row, with 1 dp
 * dividers between them. The count starts at 1. Plus raises it with no upper limit, and minus
 * lowers it only while it is above 1; each accepted click notifies the QuantityChangeListener.
 * Minus is drawn in the disabled colour whenever the count is 1 or less, and both setNum methods
 * keep that colour in step with the number.
 */
package com.dortelin.tripmanager.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 数量
 */

public class QuantityView extends LinearLayout {
    private TextView tvMinus, tvNum, tvPlus;
    private int padding5, padding10;
    private QuantityChangeListener listener;
    private ColorStateList colorEnable, colorDisable;

    /**
     * Starting value; the minus click never takes the count below 1.
     */
    private int currentNum = 1;

    public QuantityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public void setQuantityChangeListener(QuantityChangeListener listener) {
        this.listener = listener;
    }

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        padding5 = Utils.dip2px(5);
        padding10 = Utils.dip2px(10);
        colorEnable = Utils.getColorState(R.color.sel_normal);
        colorDisable = Utils.getColorState(R.color.sel_lighter);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.sel_wechat_login);

        // Minus must exist before setNum() is called for the count view, because setNum recolours
        // it.
        tvMinus = new TextView(getContext());
        tvMinus.setClickable(true);
        tvMinus.setPadding(padding10, padding5, padding10, padding5);
        tvMinus.setTextColor(colorDisable);
        tvMinus.setText("—");
        tvMinus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tvMinus);

        addLine();

        tvNum = new TextView(getContext());
        tvNum.setPadding(padding10, 0, padding10, 0);
        tvNum.setTextColor(Utils.getColor(R.color.textcolor_light));
        setNum();
        tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tvNum);

        addLine();

        tvPlus = new TextView(getContext());
        tvPlus.setClickable(true);
        tvPlus.setPadding(padding10, 0, padding10, 0);
        tvPlus.setTextColor(colorEnable);
        tvPlus.setText("+");
        tvPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tvPlus);

        tvPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNum++;
                setNum();
                if (listener != null) {
                    listener.onQuantiyIncrease();
                }
            }
        });

        tvMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 the click does nothing and the listener is not called.
                if (currentNum > 1) {
                    currentNum--;
                    setNum();
                    if (listener != null) {
                        listener.onQuantiyReduce();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the label and the minus colour; e.g. 2 shows minus enabled, 1 shows it disabled.
     */
    private void setNum() {
        tvNum.setText(String.valueOf(currentNum));
        tvMinus.setTextColor(currentNum > 1 ? colorEnable : colorDisable);
    }

    public int getNum() {
        return currentNum;
    }

    private void addLine() {
        // 1 dp wide and full height, less a 1 dp margin at top and bottom.
        LayoutParams params = new LayoutParams(Utils.dip2px(1), LayoutParams.MATCH_PARENT);
        params.topMargin = Utils.dip2px(1);
        params.bottomMargin = Utils.dip2px(1);
        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#ebebeb"));
        addView(line, params);
    }

    /**
     * Sets any value directly without calling the listener; for 1 or less, minus shows as disabled
     * and its clicks do nothing.
     */
    public void setNum(int num) {
        this.currentNum = num;
        tvNum.setText(String.valueOf(num));
        tvMinus.setTextColor(currentNum > 1 ? colorEnable : colorDisable);
    }

    /**
     * Called once per accepted click, after the count and label are updated.
     */
    public interface QuantityChangeListener {
        void onQuantiyIncrease();

        void onQuantiyReduce();
    }
}
