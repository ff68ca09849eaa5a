/*
 * Binds one mall order to a list row. It shows the order number, the item count and the total,
 * then builds one inflated row per ordered item, and a tap on a row opens the goods detail page.
 * It then fills the bottom action bar with buttons chosen by the order's status string, and each
 * button forwards the order id (or, for paying, the whole bean) to the GoodsOrderCallback given at
 * construction. Both containers are cleared on every bind, so a recycled holder never keeps views
 * from an earlier order.
 */
package com.dortelin.tripmanager.holder;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.bean.GoodsOrderBean;
import com.dortelin.tripmanager.bean.OrderItem;
import com.dortelin.tripmanager.utils.Utils;

public class GoodsOrderHolder extends BaseHolder<GoodsOrderBean> {

    private LinearLayout llOrderItems;
    private LinearLayout llStatus;
    private TextView tvOrderQuantity, tvOrderAmount;
    private TextView tvNo;

    /**
     * Receives every action-bar tap. It is never null-checked, so a null callback only fails once
     * a button is clicked.
     */
    private GoodsOrderCallback callback;

    /**
     * Actions the host list performs for a row's action buttons. Each method except onPay is keyed
     * by the order's id field, not the displayed orderNo.
     */
    public interface GoodsOrderCallback {
        void onConfirm(String orderId);

        void onCheckLogitics(String orderId);

        void onIssue(String orderId);

        /**
         * The only action that gets the full bean, so the payer can read amount, items and ids
         * without another lookup.
         */
        void onPay(GoodsOrderBean orderBean);

        void onRefund(String orderId);

        void onCancel(String orderId);

        void onComment(String orderId);
    }

    /**
     * The callback is only read inside click listeners, so storing it after super() still leaves
     * it set before any tap.
     */
    public GoodsOrderHolder(View itemView, GoodsOrderCallback callback) {
        super(itemView);

        this.callback = callback;
    }

    @Override
    public void initViews(View itemView) {
        tvNo = (TextView) itemView.findViewById(R.id.tv_no);
        llOrderItems = (LinearLayout) itemView.findViewById(R.id.ll_order_items);
        llStatus = (LinearLayout) itemView.findViewById(R.id.ll_status);
        tvOrderQuantity = (TextView) itemView.findViewById(R.id.tv_order_quantity);
        // The order total goes into the view with id tv_total_money.
        tvOrderAmount = (TextView) itemView.findViewById(R.id.tv_total_money);
    }

    @Override
    public void fillData(final GoodsOrderBean data) {
        // Counts item entries, not units: two items with quantity 3 each show 2 goods here, while
        // each row shows its own "x3".
        tvOrderQuantity.setText("共" + data.itemList.size() + "件商品  合计");
        tvOrderAmount.setText("￥" + data.amount);
        tvNo.setText("订单号：" + data.orderNo);
        // Recycled holders still hold the previous order's item rows; without clearing, rows would
        // pile up across binds.
        llOrderItems.removeAllViews();

        for (OrderItem item : data.itemList) {
            // The final copy lets the click listener below capture this item's goodsId.
            final OrderItem orderItem = item;
            View itemView = Utils.inflate(R.layout.layout_order_item);

            TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            TextView tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            TextView tvAttrs = (TextView) itemView.findViewById(R.id.tv_attrs);

            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_icon);

            TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            TextView tvPriceBefore = (TextView) itemView.findViewById(R.id.tv_price_before);

            tvName.setText(orderItem.name);

            tvAttrs.setText(orderItem.desc);
            tvDesc.setText(item.caption);
            ImageLoader.getInstance().displayImage(orderItem.thumbnail, ivCover, MyApplication.getDefaultOptions());
            tvPrice.setText("￥" + orderItem.price);
            // The original price is shown struck through only when it differs from the selling
            // price; otherwise the view is hidden so a recycled row never shows a stale old price.
            if (orderItem.priceBefore != orderItem.price) {
                tvPriceBefore.setVisibility(View.VISIBLE);
                tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceBefore.setText("￥" + orderItem.priceBefore);
            } else {
                tvPriceBefore.setVisibility(View.GONE);
            }

            tvQuantity.setText("x" + orderItem.quantity);

            llOrderItems.addView(itemView);

            // Tapping an item row opens the detail web page for that goods, passing goodsId under
            // the "id" extra.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Utils.getContext(), DetailWebViewActivity.class);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, and Utils.getContext() is used here rather than the
                    // row's own context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", orderItem.goodsId);
                    Utils.getContext().startActivity(intent);

                }
            });

        }
        // One LayoutParams with a 10dp right margin is shared by every action button added below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Utils.dip2px(10);

        // Captured as final so every listener below reports the same order id.
        final String id = data.id;

        // Clears the previous order's buttons before adding the ones for this status; a status
        // matching no branch leaves the bar empty, and a null status throws on equals.
        llStatus.removeAllViews();
        // Unpaid orders get cancel and pay. Pay is styled as the primary button and added last.
        if (data.status.equals("UNPAID")) {
            TextView tvCancel = new TextView(Utils.getContext());
            tvCancel.setText("取消订单");
            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvCancel.setClickable(true);
            tvCancel.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvCancel.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvCancel, params);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancel(id);
                }
            });
            TextView tvPay = new TextView(Utils.getContext());
            tvPay.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvPay.setTextColor(Utils.getColorState(R.color.sel_primary));
            tvPay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvPay.setClickable(true);
            llStatus.addView(tvPay, params);
            tvPay.setText("去付款");
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean passed is the one bound here, captured by the listener, not
                    // whatever the holder shows later.
                    callback.onPay(data);
                }
            });

        } else if (data.status.equals("DELIVERED")) {
            // Delivered orders get complaint, refund, logistics and confirm-receipt, in that
            // order, with confirm added last in the primary style.
            TextView tvIssue = new TextView(Utils.getContext());
            tvIssue.setText("投诉");
            tvIssue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvIssue.setClickable(true);
            tvIssue.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvIssue.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvIssue, params);
            tvIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onIssue(id);
                }
            });

            TextView tvRefund = new TextView(Utils.getContext());
            tvRefund.setText("申请退款");
            tvRefund.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvRefund.setClickable(true);
            tvRefund.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvRefund.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvRefund, params);
            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRefund(id);
                }
            });

            TextView tvLook = new TextView(Utils.getContext());
            tvLook.setText("查看物流");
            tvLook.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvLook.setClickable(true);
            tvLook.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvLook.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvLook, params);
            tvLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCheckLogitics(id);
                }
            });

            // Primary-styled confirm-receipt button; its tap calls onConfirm with the order id.
            TextView tvConfirm = new TextView(Utils.getContext());
            tvConfirm.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvConfirm.setTextColor(Utils.getColorState(R.color.sel_primary));
            tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvConfirm.setClickable(true);
            llStatus.addView(tvConfirm, params);
            tvConfirm.setText("确认收货");
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onConfirm(id);
                }
            });
        } else if (data.status.equals("RECEIVED")) {
            // Received orders keep complaint and refund and add a primary review button in place
            // of the logistics and confirm buttons.
            TextView tvIssue = new TextView(Utils.getContext());
            tvIssue.setText("投诉");
            tvIssue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvIssue.setClickable(true);
            tvIssue.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvIssue.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvIssue, params);
            tvIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onIssue(id);
                }
            });

            TextView tvRefund = new TextView(Utils.getContext());
            tvRefund.setText("申请退款");
            tvRefund.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvRefund.setClickable(true);
            tvRefund.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvRefund.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvRefund, params);
            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRefund(id);
                }
            });

            TextView tvComment = new TextView(Utils.getContext());
            tvComment.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvComment.setTextColor(Utils.getColorState(R.color.sel_primary));
            tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvComment.setClickable(true);
            llStatus.addView(tvComment, params);
            tvComment.setText("去评价");
            // The review button reports the order id through onComment.
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onComment(id);
                }
            });
        } else if (data.status.equals("COMMENT") || data.status.equals("PAID")) {
            // Both COMMENT and PAID show only complaint and refund, with no primary button.
            TextView tvIssue = new TextView(Utils.getContext());
            tvIssue.setText("投诉");
            tvIssue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvIssue.setClickable(true);
            tvIssue.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvIssue.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvIssue, params);
            tvIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onIssue(id);
                }
            });

            TextView tvRefund = new TextView(Utils.getContext());
            tvRefund.setText("申请退款");
            tvRefund.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvRefund.setClickable(true);
            tvRefund.setTextColor(Utils.getColorState(R.color.sel_normal));
            tvRefund.setBackgroundResource(R.drawable.sel_order_bottom_item);
            llStatus.addView(tvRefund, params);
            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRefund(id);
                }
            });


        } else if (data.status.equals("REFUNDING")) {
            // Refunding shows a plain status label in the primary style. It gets no click listener
            // and is not set clickable, so there is no callback for this state.
            TextView tvRefunding = new TextView(Utils.getContext());
            tvRefunding.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvRefunding.setTextColor(Utils.getColorState(R.color.colorPrimary));
            tvRefunding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            llStatus.addView(tvRefunding, params);
            tvRefunding.setText("退款中");
        } else if (data.status.equals("REFUNDED")) {
            // Refunded also gets only a plain label with no action.
            TextView tvRefunded = new TextView(Utils.getContext());
            tvRefunded.setBackgroundResource(R.drawable.sel_order_bottom_item_primary);
            tvRefunded.setTextColor(Utils.getColorState(R.color.colorPrimary));
            tvRefunded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            llStatus.addView(tvRefunded, params);
            tvRefunded.setText("已退款");
        }
    }
}
