/*
 * Shows a list of Bitmap images through ListBaseAdapter: getRootView makes each cell as an
 * ImageView that fills its cell and is cropped to its centre, and IssueImageHolder binds one
 * Bitmap to it.
 */
package com.dortelin.tripmanager.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.IssueImageHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class IssueImageAdapter extends ListBaseAdapter<Bitmap> {
    public IssueImageAdapter(Context context, List<Bitmap> data) {
        super(context, data);
    }

    @Override
    public View getRootView() {
        // The constructor's context goes only to the superclass; the view itself is built from
        // Utils.getContext().
        ImageView iv = new ImageView(Utils.getContext());
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    @Override
    public BaseHolder<Bitmap> getHolder(View rootView) {
        return new IssueImageHolder(rootView);
    }
}
