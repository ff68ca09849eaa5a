/*
 * Builds drawables in code: a solid rounded rectangle from a colour and radius, and a two-state
 * selector from two drawable resources that shows one image while a given state is active.
 */
package com.dortelin.tripmanager.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    public static GradientDrawable getGradientDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes the radius in pixels, so callers must convert from dp themselves.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static StateListDrawable getSelector(int state, int normal, int press) {
        StateListDrawable selector = new StateListDrawable();
        Drawable drawableNormal = Utils.getDrawable(normal);
        drawableNormal.setBounds(0, 0, drawableNormal.getIntrinsicWidth(), drawableNormal.getIntrinsicHeight());
        Drawable drawablePress = Utils.getDrawable(press);
        drawablePress.setBounds(0, 0, drawablePress.getIntrinsicWidth(), drawablePress.getIntrinsicHeight());
        // 处于 state 状态时显示 drawablePress，否则显示 drawableNormal
        selector.addState(new int[]{state}, drawablePress);
        // Added after the state entry on purpose: StateListDrawable uses the first matching set,
        // and an empty set matches everything, so adding it first would hide the pressed image.
        selector.addState(new int[]{}, drawableNormal);
        return selector;
    }
}
