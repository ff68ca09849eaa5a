/*
 * Builds a city section in a list. It writes the city name as a header, then adds one inflated row
 * per plan item showing the item's image, name and creation date. The item view must be a
 * LinearLayout, which is cleared and refilled on every bind. A long press on a plan row reports
 * that item's id to the optional listener.
 */
package com.dortelin.tripmanager.holder;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.utils.Utils;

public class PlanListCityHolder extends BaseHolder<PlanCityBean> {

    /**
     * May be null; then plan rows get no long-click handling at all.
     */
    private OnItemLongClickListener listener;

    private TextView tvCity;
    private LinearLayout llRoot;
    private LinearLayout.LayoutParams cityParams, spotParams;

    public interface OnItemLongClickListener {
        void onItemLongClick(String id);
    }

    public PlanListCityHolder(View itemView, OnItemLongClickListener listener) {
        super(itemView);

        this.listener = listener;
        llRoot = (LinearLayout) itemView;
        // Plan rows span the full display width in pixels, with a raw 1px top margin that leaves a
        // thin gap between rows.
        spotParams = new LinearLayout.LayoutParams(Utils.getDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        spotParams.topMargin = 1;
        cityParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void initViews(View itemView) {

        int padding = Utils.dip2px(10);

        // The header TextView is created once with 10dp padding and reused on every bind.
        tvCity = new TextView(Utils.getContext());
        tvCity.setPadding(padding, padding, padding, padding);
        tvCity.setTextColor(Utils.getColor(R.color.textcolor_normal));
        tvCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public void fillData(PlanCityBean data) {
        // Removing all children also detaches the reused header, so adding it again below does not
        // fail with a view that already has a parent.
        llRoot.removeAllViews();
        tvCity.setLayoutParams(cityParams);
        tvCity.setText(data.name);
        llRoot.addView(tvCity);

        // One row is inflated per plan item on each bind; nothing is reused from earlier binds.
        for (final PlanCityBean.PlanItemBean bean : data.planItemList) {

            View itemView = Utils.inflate(R.layout.item_share);

            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            TextView tvSpotname = (TextView) itemView.findViewById(R.id.tv_spot);
            TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            ImageLoader.getInstance().displayImage(bean.tourBean.image, ivCover);
            tvSpotname.setText(bean.name);
            tvDate.setText(bean.createDate);

            llRoot.addView(itemView, spotParams);
            if (listener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(bean.id);
                        // Returning false leaves the long press unconsumed, so normal click
                        // handling for the row may still follow it.
                        return false;
                    }
                });
            }
        }
    }
}
