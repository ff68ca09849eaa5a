/*
 * Reads the platform's status_bar_height dimension and adds a hidden View of that height at the
 * top of the window's decor view. Callers then show or hide it and set its background. The view is
 * added once per manager and is never removed by this class. getIdentifier gives 0 when the
 * dimension is unknown, and the height is then 0, so showing the view takes no space.
 */
package com.dortelin.tripmanager.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 半透明状态栏 (Android 4.4) 下, 在状态栏位置放一块着色的视图
 */
public class SystemBarTintManager {

    private final View statusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        statusBarView = new View(activity);
        statusBarView.setVisibility(View.GONE);
        decor.addView(statusBarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 导航栏不着色, 保持系统的颜色
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
    }

    /**
     * 资源为 0 时去掉颜色
     */
    public void setStatusBarTintResource(int res) {
        if (res == 0) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            statusBarView.setBackgroundResource(res);
        }
    }
}
