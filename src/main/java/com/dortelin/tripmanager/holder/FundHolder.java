/*
 * Shows one fund record: source, signed amount in yuan, order number and time.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.FundBean;

public class FundHolder extends BaseHolder<FundBean> {

    private TextView tvSource, tvMoney, tvNo, tvTime;

    public FundHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tvSource = (TextView) itemView.findViewById(R.id.tv_source);
        tvMoney = (TextView) itemView.findViewById(R.id.tv_money);
        tvNo = (TextView) itemView.findViewById(R.id.tv_no);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
    }

    @Override
    public void fillData(FundBean data) {
        // Calling equals on the literal keeps a null type from throwing; any type other than
        // "WITH", null included, is shown as income. For money 50, "WITH" shows "-50元" and
        // anything else "+50元".
        if ("WITH".equals(data.type)) {
            tvMoney.setText("-" + data.money + "元");
        } else {
            tvMoney.setText("+" + data.money + "元");
        }
        tvSource.setText(data.source);
        // The number is shown after the order-number label.
        tvNo.setText("单号：" + data.no);
        tvTime.setText(data.date);
    }
}
