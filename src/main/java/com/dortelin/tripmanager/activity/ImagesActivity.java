/*
 * Shows a full-screen gallery of image paths passed in the launching intent on a black background,
 * opening at a given position, with a top bar that has a back button and a "current / total"
 * counter. The pager adapter gets a callback that builds one zoomable PhotoView per page. The
 * activity listens to page changes only to keep the counter in step with the visible page.
 */
package com.dortelin.tripmanager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.pager.MyImagesPagerAdapter;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览
 */
public class ImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private TextView tvNum;
    private ArrayList<String> imageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fl = new FrameLayout(this);
        ViewPager vp = new ViewPager(this);
        vp.setBackgroundColor(Color.BLACK);
        // Both extras are read without a check: "images" is the list to page through and "index"
        // is the zero-based start page, and getInt gives 0 when "index" is absent.
        imageList = getIntent().getExtras().getStringArrayList("images");
        int index = getIntent().getExtras().getInt("index");
        MyImagesPagerAdapter adapter = new MyImagesPagerAdapter(imageList, new MyImagesPagerAdapter.ImageViewCallback() {
            @Override
            public ImageView getImageView() {
                PhotoView iv = new PhotoView(Utils.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return iv;
            }
        });
        vp.setAdapter(adapter);
        fl.addView(vp);
        vp.addOnPageChangeListener(this);

        View vMenu = Utils.inflate(R.layout.layout_images_menu);
        vMenu.findViewById(R.id.imb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvNum = (TextView) vMenu.findViewById(R.id.tv_num);
        // The counter is set by hand right after setCurrentItem, so the first label is right even
        // if no page-selected event arrives for the starting page; index 2 of 5 images shows (3 /
        // 5).
        vp.setCurrentItem(index);
        tvNum.setText("查看图片("+(index+1)+" / " + imageList.size()+")");

        // The menu is added after the pager so it is drawn on top of it, with its height fixed to
        // the action bar dimension.
        fl.addView(vMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getDimen(R.dimen.actionbar_height)));
        setContentView(fl);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so one is added; the modulo keeps the label within the list
        // size, e.g. position 7 with 5 images shows 3.
        tvNum.setText("查看图片("+(position%imageList.size()+1)+" / " + imageList.size()+")");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
