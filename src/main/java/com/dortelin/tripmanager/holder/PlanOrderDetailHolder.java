/*
 * Renders one city of a plan order as a vertical list: a header row with the city name and an
 * optional right-arrow label, then one row per planned spot showing its cover, name, date and
 * sign-in state. The constructor treats the item view as the LinearLayout root and prepares the
 * shared row params. initViews builds the header views in code. fillData clears the root and
 * rebuilds it, so the same holder can be refilled for another city, and the spot whose id equals
 * planCityId is drawn in the accent colour.
 */
package com.dortelin.tripmanager.holder;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.utils.Utils;

public class PlanOrderDetailHolder extends BaseHolder<PlanCityBean> {

    private RelativeLayout rlHeader;
    private TextView tvCity;
    private TextView tvChoose;
    private OrderDetailCallback callback;
    private boolean isPaid;
    private LinearLayout llRoot;
    /**
     * Shared by every spot row: its width is fixed to the full display width and its 1-pixel top
     * margin leaves a one-pixel gap between consecutive rows.
     */
    private LinearLayout.LayoutParams spotParams;
    private LinearLayout.LayoutParams cityParams;
    private String planCityId;

    public interface OrderDetailCallback {
        void onChooseGuide(String planCityId);
        void onSpotSign(PlanCityBean.PlanItemBean spot);
        void onSpotBrowse(PlanCityBean.PlanItemBean spot);
        void onAllowStart(String planCityId);
    }

    public PlanOrderDetailHolder(View itemView, OrderDetailCallback callback, boolean isPaid, String planCityId) {
        super(itemView);
        this.callback = callback;
        this.isPaid = isPaid;
        this.planCityId = planCityId;
        // The item view must be a LinearLayout, or this cast throws ClassCastException; the header
        // and all spot rows are added directly into it.
        this.llRoot = (LinearLayout) itemView;

        spotParams = new LinearLayout.LayoutParams(Utils.getDisplay().getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spotParams.topMargin = 1;

        cityParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


    }

    @Override
    public void initViews(View itemView) {

        // The header is built in code rather than inflated; fillData relies on rlHeader, tvCity
        // and tvChoose existing, so initViews must have run before it.
        rlHeader = new RelativeLayout(Utils.getContext());
        int padding = Utils.dip2px(10);
        rlHeader.setPadding(padding, padding, padding, padding);

        tvCity = new TextView(Utils.getContext());
        tvCity.setTextColor(Utils.getColor(R.color.textcolor_normal));
        tvCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        rlHeader.addView(tvCity);

        tvChoose = new TextView(Utils.getContext());
        tvChoose.setTextColor(Utils.getColor(R.color.textcolor_light));

        Drawable drawableRight = Utils.getDrawable(R.drawable.ic_arrow_right);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the intrinsic size before the arrow is attached.
        drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
        tvChoose.setCompoundDrawables(null, null, drawableRight, null);
        tvChoose.setCompoundDrawablePadding(Utils.dip2px(10));

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlHeader.addView(tvChoose, rParams);

    }

    @Override
    public void fillData(final PlanCityBean data) {


        // Clearing first detaches rlHeader from the previous fill; adding a view that still has a
        // parent throws IllegalStateException, and without this the old spot rows would pile up.
        llRoot.removeAllViews();
        tvCity.setText(data.name);
        // isPaid is fixed when the holder is constructed, so an unpaid holder hides the arrow
        // label on every fill.
        if (!isPaid) {
            tvChoose.setVisibility(View.GONE);
        }
        // Once paid, the header acts on the city status: choose a guide, or allow the start.
        tvChoose.setText(data.status == PlanCityBean.Status.UNSELECT ? "选择导游"
                : data.status == PlanCityBean.Status.ABOUT_TO_BEGIN ? "同意开始" : "");
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaid && data.status == PlanCityBean.Status.UNSELECT) {
                    callback.onChooseGuide(data.id);
                } else if (isPaid && data.status == PlanCityBean.Status.ABOUT_TO_BEGIN) {
                    callback.onAllowStart(data.id);
                }
            }
        });

        llRoot.addView(rlHeader);

        for (final PlanCityBean.PlanItemBean bean : data.planItemList) {
            // Each spot row is inflated fresh on every fill and gets its cover, name, date and
            // sign-in label from the PlanItemBean.
            View itemView = Utils.inflate(R.layout.item_share);
            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            final TextView tvSpotname = (TextView) itemView.findViewById(R.id.tv_spot);
            final TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            TextView tvStatus = (TextView) itemView.findViewById(R.id.tv_status);

            ImageLoader.getInstance().displayImage(bean.tourBean.image, ivCover);
            tvSpotname.setText(bean.name);
            tvDate.setText(bean.createDate);
            // a latitude of -1 means the spot has not been signed in yet
            boolean isSigned = bean.lat != -1;
            tvStatus.setText(isSigned ? "已签到" : "未签到");
            llRoot.addView(itemView, spotParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A running city signs in at the spot; otherwise the spot is opened.
                    if (data.status == PlanCityBean.Status.DOING) {
                        callback.onSpotSign(bean);
                    } else {
                        callback.onSpotBrowse(bean);
                    }
                }
            });
            // The row whose id matches planCityId gets the accent colour; all other rows use the
            // strong text colour.
            if (bean.id.equals(planCityId)) {
                tvSpotname.setTextColor(Utils.getColor(R.color.colorAccent));
            } else {
                tvSpotname.setTextColor(Utils.getColor(R.color.textcolor_strong));
            }
        }

    }
}
