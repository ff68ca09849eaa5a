/*
 * Binds one plan order to a list row: name, order time, order number, start date, a cover image,
 * and a row of action buttons chosen by the order's status string. The buttons are created in code
 * inside llStatus on every fill. Clicks are forwarded to the PlanOrderCallback given at
 * construction, passing the order id, the amount or the whole order. initViews must run before
 * fillData, because fillData writes to the views it looks up.
 */
package com.dortelin.tripmanager.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.IDCardBean;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.utils.Utils;

public class PlanOrderHolder extends BaseHolder<PlanOrderBean> {

    private TextView tvDate;
    private TextView tvUpdateTime;
    private TextView tvNo;
    private TextView tvName;
    private ImageView ivCover;
    private LinearLayout llStatus;
    private PlanOrderCallback callback;

    /**
     * Actions raised by the status buttons; the holder itself only forwards clicks and does not
     * change the order.
     */
    public interface PlanOrderCallback{
        void onPay(String amount, String id);
        void onDel(String id);
        void onComment(PlanOrderBean data);
        void onIssue(PlanOrderBean data);
    }

    public PlanOrderHolder(View itemView, PlanOrderCallback callback) {
        super(itemView);
        this.callback = callback;
    }

    @Override
    public void initViews(View itemView) {

        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        tvUpdateTime = (TextView) itemView.findViewById(R.id.tv_update_time);
        tvNo = (TextView) itemView.findViewById(R.id.tv_no);
        llStatus = (LinearLayout) itemView.findViewById(R.id.ll_status);

    }

    @Override
    public void fillData(final PlanOrderBean data) {

        tvName.setText(data.name);
        tvUpdateTime.setText("下单时间："+data.updateTime);
        tvNo.setText("订单号："+data.planNo);
        String startDay = data.startDay;
        // The order-level start day is shown first; the loop below replaces it only when that
        // value is empty.
        tvDate.setText("开始时间："+startDay);

        for(PlanCityBean bean : data.list){
            // When the order has no start day, every city overwrites the label in turn, so the
            // last city's startDay wins: with cities A then B, B's startDay is shown.
            if(TextUtils.isEmpty(startDay)){
                tvDate.setText("开始时间："+bean.startDay);
            }
            for(PlanCityBean.PlanItemBean planItemBean : bean.planItemList){
                // Every spot of every city is sent to the same ImageView, so the last spot of the
                // last city is the final request; an order with no spots leaves ivCover as the
                // previous fill left it.
                ImageLoader.getInstance().displayImage(planItemBean.tourBean.image, ivCover);
            }
        }


        // One params object is shared by every button in the row, giving each a 10dp right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Utils.dip2px(10);
        // Captured as a final local so the anonymous click listeners below can use it.
        final String id = data.id;

        // The holder is reused for other orders, so the buttons from the previous fill must be
        // removed first; otherwise they would accumulate.
        llStatus.removeAllViews();

        // Exactly one branch matches a given status: SUBMIT shows a cancel button and a label for
        // the audit state taken from authFlag. Any status not listed here adds nothing, so
        // llStatus stays empty after the removeAllViews above.
        if (data.status.equals("SUBMIT")) {
            TextView tvCancel = new TextView(Utils.getContext());
            tvCancel.setText("取消订单");
            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvCancel.setClickable(true);
            tvCancel.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvCancel.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvCancel, params);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports only the order id through onDel.
                    callback.onDel(id);
                }
            });
            TextView tvStatus = new TextView(Utils.getContext());
            tvStatus.setTextColor(Utils.getColor(R.color.colorPrimary));
            tvStatus.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            llStatus.addView(tvStatus, params);
            // An authFlag matching none of the four constants leaves this label with no text.
            if(data.authFlag == IDCardBean.Status.NORMAL){
                tvStatus.setText("审核通过");
            }else if(data.authFlag == IDCardBean.Status.AUDIT){
                tvStatus.setText("审核中");
            }else if(data.authFlag == IDCardBean.Status.NOTPASS){
                tvStatus.setText("审核被拒");
            }else if(data.authFlag == IDCardBean.Status.DELETE){
                tvStatus.setText("已删除");
            }
        }else if (data.status.equals("CONSULT")) {
            TextView tvCancel = new TextView(Utils.getContext());
            tvCancel.setText("取消订单");
            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvCancel.setClickable(true);
            tvCancel.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvCancel.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvCancel, params);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onDel(id);
                }
            });
            TextView tvStatus = new TextView(Utils.getContext());
            tvStatus.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvStatus.setTextColor(Utils.getColorState(R.color.colorPrimary));
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            llStatus.addView(tvStatus, params);
            tvStatus.setText("协商中");
        } else if (data.status.equals("UNPAID")) {
            TextView tvCancel = new TextView(Utils.getContext());
            tvCancel.setText("取消订单");
            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvCancel.setClickable(true);
            tvCancel.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvCancel.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvCancel, params);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onDel(id);
                }
            });
            TextView tvPay = new TextView(Utils.getContext());
            tvPay.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvPay.setTextColor(Utils.getColorState(R.color.sel_primary));
            tvPay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvPay.setClickable(true);
            llStatus.addView(tvPay, params);
            tvPay.setText("去付款");
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPay(data.amount, id);
                    //去付款
                }
            });
        } else if (data.status.equals("PAID")) {
            TextView tvStatus = new TextView(Utils.getContext());
            tvStatus.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvStatus.setTextColor(Utils.getColorState(R.color.colorPrimary));
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            llStatus.addView(tvStatus, params);
            tvStatus.setText("已支付");
        } else if (data.status.equals("FINISHED")) {
            TextView tvIssue = new TextView(Utils.getContext());
            tvIssue.setText("投诉");
            tvIssue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvIssue.setClickable(true);
            tvIssue.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvIssue.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvIssue, params);
            tvIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onIssue(data);
                }
            });
            TextView tvComment = new TextView(Utils.getContext());
            tvComment.setText("评论");
            tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvComment.setClickable(true);
            tvComment.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvComment.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvComment, params);
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onComment(data);
                }
            });
            TextView tvStatus = new TextView(Utils.getContext());
            tvStatus.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvStatus.setTextColor(Utils.getColorState(R.color.colorPrimary));
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            llStatus.addView(tvStatus, params);
            tvStatus.setText("已完成");
        }


    }
}
