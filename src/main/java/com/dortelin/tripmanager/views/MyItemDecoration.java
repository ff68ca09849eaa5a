/*
 * Adds dividerHeight pixels of empty space below every RecyclerView item, the last one included,
 * through the bottom offset only; nothing is drawn into that space.
 */
package com.dortelin.tripmanager.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间隔, 高度以像素计
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;

    public MyItemDecoration(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }
}
