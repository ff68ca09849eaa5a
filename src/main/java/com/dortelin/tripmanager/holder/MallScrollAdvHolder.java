/*
 * Renders the mall header: an ad ViewPager, one indicator dot per ad, and buttons that open the
 * cart and the QR scanner. Binding sets the adapter, jumps to a far page, rebuilds the dots and
 * starts an auto-advance loop. That loop reposts itself on the shared Utils handler every delay
 * milliseconds and moves the pager one page forward.
 */
package com.dortelin.tripmanager.holder;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.mall.CartActivity;
import com.dortelin.tripmanager.adapter.pager.CommonImagesPagerAdapter;
import com.dortelin.tripmanager.bean.Advertisement;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class MallScrollAdvHolder extends BaseHolder<List<Advertisement>> {

    private ViewPager viewPager;
    private LinearLayout llPoints;
    /**
     * Milliseconds between automatic page advances: 3000 is one page every three seconds.
     */
    private int delay = 3000;
    private ImageButton imbCart, imbScan;

    /**
     * Kept so getView can hand the header view back to callers.
     */
    private View rootView;

    public MallScrollAdvHolder(View itemView) {
        super(itemView);

        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        viewPager = (ViewPager) itemView.findViewById(R.id.vp);
        llPoints = (LinearLayout) itemView.findViewById(R.id.ll_points);

        imbCart = (ImageButton) itemView.findViewById(R.id.imb_cart);
        imbScan = (ImageButton) itemView.findViewById(R.id.imb_scan);

        // Cart and scan buttons are wired once here rather than on each bind; like other launches
        // from Utils.getContext(), they need FLAG_ACTIVITY_NEW_TASK.
        imbCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Utils.getContext(), CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getContext().startActivity(intent);
            }
        });

        imbScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Utils.getContext(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getContext().startActivity(intent);
            }
        });

        // The advance loop runs only while the header is on screen: it stops when the view is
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
        // Starts at a multiple of the ad count so position % count lands on the first ad: with 3
        // ads the pager opens at 30000, and 30000 % 3 = 0, which matches the first dot being
        // selected below.
        viewPager.setCurrentItem(data.size() * 10000);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Utils.dip2px(5);

        // Dots are rebuilt on each bind, one per ad, with only index 0 marked selected.
        llPoints.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView iv = new ImageView(Utils.getContext());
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
                // Maps the pager position onto a dot by modulo. For example, position 30004 with 3
                // dots selects dot 1. With no ads the count is 0, so the loop body and its modulo
                // never run.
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

        // Starts the first auto-advance after one delay; the runnable keeps the cycle going
        // itself.
        Utils.getHandler().removeCallbacks(pageRunnable);
        Utils.getHandler().postDelayed(pageRunnable, delay);
    }

    public View getView() {
        return rootView;
    }

    /**
     * The one advance runnable of this holder: each run cancels only its own pending copy on the
     * shared handler, then schedules itself again, so only one advance chain survives, even after
     * repeated binds, and other callbacks waiting on that handler stay.
     */
    private final MyPageRunnabale pageRunnable = new MyPageRunnabale();

    class MyPageRunnabale implements Runnable {

        @Override
        public void run() {
            Utils.getHandler().removeCallbacks(this);
            Utils.getHandler().postDelayed(this, delay);
            // The page change is wrapped in runOnUIThread because ViewPager must be changed on the
            // UI thread.
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    int currPage = viewPager.getCurrentItem();
                    // Always moves forward one page; the modulo in onPageSelected keeps the dots
                    // in step.
                    viewPager.setCurrentItem(currPage + 1);
                }
            });
        }
    }
}
