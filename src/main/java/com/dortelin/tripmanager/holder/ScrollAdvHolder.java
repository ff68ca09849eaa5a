/*
 * Drives the header banner: a ViewPager of advertisement images with a row of indicator dots that
 * auto-advances every delay milliseconds. The list, more and location buttons forward their clicks
 * to HeaderCallback. fillData sets the adapter, builds one dot per ad and keeps the selected dot
 * in step with the page through a modulo. It also starts the timed MyPageRunnabale on the shared
 * Utils handler, which reschedules itself.
 */
package com.dortelin.tripmanager.holder;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.adapter.pager.CommonImagesPagerAdapter;
import com.dortelin.tripmanager.bean.Advertisement;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class ScrollAdvHolder extends BaseHolder<List<Advertisement>> {

    private ViewPager viewPager;
    private LinearLayout llPoints;
    private Activity activity;
    /**
     * Auto-scroll interval in milliseconds, used for the first post and for every repost.
     */
    private int delay = 3000;
    private View rootView;
    private ImageButton imbList;
    private ImageButton imbMore;
    private TextView tvLocation;
    private HeaderCallback headerCallback;

    public interface HeaderCallback{
        void onListClick();
        void onLocationClick();
        void showMenu(View anchor);
    }

    public ScrollAdvHolder(View itemView, HeaderCallback callback) {
        super(itemView);
        rootView = itemView;
        this.headerCallback = callback;
    }

    @Override
    public void initViews(View itemView) {

        viewPager = (ViewPager) itemView.findViewById(R.id.vp);
        llPoints = (LinearLayout) itemView.findViewById(R.id.ll_points);
        imbList = (ImageButton) itemView.findViewById(R.id.imb_list);
        imbMore = (ImageButton) itemView.findViewById(R.id.imb_more);
        tvLocation = (TextView) itemView.findViewById(R.id.tv_location);

        imbList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerCallback.onListClick();
            }
        });
        imbMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button is passed on as the anchor for the menu.
                headerCallback.showMenu(v);
            }
        });
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerCallback.onLocationClick();
            }
        });

        // The advance loop runs only while the banner is on screen: it stops when the view is
        // detached (screen closed) and starts again when the view is attached again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Utils.getHandler().removeCallbacks(pageRunnable);
                Utils.getHandler().postDelayed(pageRunnable, delay);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Utils.getHandler().removeCallbacks(pageRunnable);
            }
        });

    }

    @Override
    public void fillData(List<Advertisement> data) {
        viewPager.setAdapter(new CommonImagesPagerAdapter(data));
        // The pager starts at a multiple of the ad count, so position % count is 0 and the first
        // dot matches. For example, 4 ads start at item 40000, and 40000 % 4 = 0; with no ads this
        // is item 0.
        viewPager.setCurrentItem(data.size() * 10000);

        llPoints.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Utils.dip2px(5);
        for (int i = 0; i < data.size(); i++) {
            ImageView iv = new ImageView(Utils.getContext());
            // Only the first dot starts out selected, matching the start item chosen above.
            iv.setImageResource(i == 0 ? R.drawable.indicator_selected : R.drawable.indicator_normal);
            llPoints.addView(iv, params);
        }

        // One dot listener at a time: the one of an earlier bind is dropped first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With no dots, count is 0 and the loop body with its modulo never runs, so no
                // division by zero occurs. Otherwise, for example, position 40005 with 4 dots
                // selects dot 1.
                int count = llPoints.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView iv = (ImageView) llPoints.getChildAt(i);
                    iv.setImageResource(i == position % count ? R.drawable.indicator_selected : R.drawable.indicator_normal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the auto-advance chain; the pending copy is cancelled first, so repeated fills
        // leave only one chain pending.
        Utils.getHandler().removeCallbacks(pageRunnable);
        Utils.getHandler().postDelayed(pageRunnable, delay);

    }

    public void setCity(){
        tvLocation.setText(Utils.getCity());
    }

    public View getView() {
        return rootView;
    }

    private final MyPageRunnabale pageRunnable = new MyPageRunnabale();

    // advances the banner one page every delay milliseconds
    class MyPageRunnabale implements Runnable {

        @Override
        public void run() {
            // Cancels only its own pending copy on the shared handler, so other callbacks waiting
            // there (replies, the mall banner) stay, before posting itself again delay
            // milliseconds later.
            Utils.getHandler().removeCallbacks(this);
            Utils.getHandler().postDelayed(this, delay);
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    int currPage = viewPager.getCurrentItem();
                    // Always moves forward by one item; the dots are then updated by
                    // onPageSelected.
                    viewPager.setCurrentItem(currPage + 1);
                }
            });
        }
    }
}
