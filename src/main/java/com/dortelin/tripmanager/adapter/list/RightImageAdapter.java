/*
 * Lists image URLs as fixed 100dp square thumbnails. getRootView builds each cell, and the inner
 * MyImageHolder keeps that cell as its ImageView. It loads each URL into the cell through
 * Universal Image Loader, using the default options from MyApplication.
 */
package com.dortelin.tripmanager.adapter.list;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class RightImageAdapter extends ListBaseAdapter<String> {
    public RightImageAdapter(List<String> data) {
        super(Utils.getContext(), data);
    }

    @Override
    public View getRootView() {
        ImageView imageView = new ImageView(Utils.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new AbsListView.LayoutParams(Utils.dip2px(100), Utils.dip2px(100)));
        return imageView;
    }

    @Override
    public BaseHolder<String> getHolder(View rootView) {
        return new MyImageHolder(rootView);
    }

    /**
     * initViews casts the root view straight to ImageView, so it relies on getRootView returning
     * one.
     */
    class MyImageHolder extends BaseHolder<String> {

        private ImageView imageView;
        public MyImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View rootView) {
            imageView = (ImageView) rootView;
        }

        @Override
        public void fillData(String data) {
            // The URL goes straight to ImageLoader, which loads the image off the main thread and
            // sets it on the view when it is ready.
            ImageLoader.getInstance().displayImage(data, imageView, MyApplication.getDefaultOptions());
        }
    }
}
