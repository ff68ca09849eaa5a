/*
 * Drives a looping advertisement carousel: the pager is told there are endless pages, and each
 * position maps onto the ad list by modulo. Each page is a new ImageView loaded with its ad's
 * image. The view carries that Advertisement as its tag and has the adapter itself as click
 * listener. onClick reads the tag and opens a web page, a scenic spot or a shop item, depending on
 * the ad type.
 */
package com.dortelin.tripmanager.adapter.pager;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.activity.mall.HtmlActivity;
import com.dortelin.tripmanager.activity.tourism.SpotDetailActivity;
import com.dortelin.tripmanager.bean.Advertisement;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class CommonImagesPagerAdapter extends PagerAdapter implements View.OnClickListener {



    private List<Advertisement> data;
    public CommonImagesPagerAdapter(List<Advertisement> data) {
        this.data = data;

    }
    @Override
    public int getCount() {

        // Integer.MAX_VALUE lets the pager keep scrolling over a short list. An empty list reports
        // 0, so the modulo in instantiateItem never divides by zero.
        return data.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(Utils.getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With 3 ads, position 7 gives 7 % 3 = 1, the second ad, so the pages repeat in list
        // order.
        Advertisement advertisement = data.get(position % data.size());
        ImageLoader.getInstance().displayImage(advertisement.image, iv, MyApplication.getOptions());
        container.addView(iv);
        // The tag tells the one shared click listener which ad was tapped.
        iv.setTag(advertisement);
        iv.setOnClickListener(this);
        return iv;
    }

    @Override
    public void onClick(View v) {
        Advertisement advertisement = (Advertisement) v.getTag();
        Intent intent = null;
        // The type check uses Advertisement.WEB.equals so a null adType falls through with no jump.
        if (Advertisement.WEB.equals(advertisement.adType)) {
            String url = advertisement.url;
            intent = new Intent(Utils.getContext(), HtmlActivity.class);
            // Web ads open HtmlActivity with the ad's URL and a fixed title; tour and shop ads
            // pass the ad's objId as the "id" extra instead.
            intent.putExtra("url", url);
            intent.putExtra("title", "详情");
        }
        else if (Advertisement.TOUR.equals(advertisement.adType)) {
            intent = new Intent(Utils.getContext(), SpotDetailActivity.class);
            intent.putExtra("id", advertisement.objId);
        }

        else if (Advertisement.SHOP.equals(advertisement.adType)) {
            intent = new Intent(Utils.getContext(), DetailWebViewActivity.class);
            intent.putExtra("id", advertisement.objId);

        }
        // 其他类型不跳转
        if (intent == null) {
            return;
        }
        // The flag lets the launch work from Utils.getContext(), which need not be an Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(intent);
    }
}
