/*
 * Image browser pages. Each page is an ImageView from the callback, filled from the url list with
 * the app's default display options. The page is added to the pager container and removed again
 * when the pager drops it.
 */
package com.dortelin.tripmanager.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;

import java.util.ArrayList;

/**
 * 图片浏览: one page per image url; the caller makes the ImageView of each page.
 */
public class MyImagesPagerAdapter extends PagerAdapter {

    private ArrayList<String> images;
    private ImageViewCallback callback;

    public MyImagesPagerAdapter(ArrayList<String> images, ImageViewCallback callback) {
        this.images = images;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is requested for each page, so the callback decides its scale type and click
        // handling.
        ImageView iv = callback.getImageView();
        ImageLoader.getInstance().displayImage(images.get(position), iv, MyApplication.getDefaultOptions());
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface ImageViewCallback {
        ImageView getImageView();
    }
}
