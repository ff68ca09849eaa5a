package com.dortelin.tripmanager.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏 (内容延伸到系统栏) 时软键盘弹出不会缩小内容区 (Android issue 54971):
 * 布局变化时把内容高度设为可见区域的高度
 */
public class AndroidBug54971Workaround {

    public static void assistActivity(final View content) {
        final ViewGroup.LayoutParams params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int usableHeight = r.bottom;
                if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
                    params.height = usableHeight;
                    content.requestLayout();
                    usableHeightPrevious = usableHeight;
                }
            }
        });
    }
}
