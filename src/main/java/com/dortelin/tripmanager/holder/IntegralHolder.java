/*
 * Fills a points-history row with the entry's type label, description, points value and date from
 * an IntegralBean.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.IntegralBean;

public class IntegralHolder extends BaseHolder<IntegralBean> {

    private TextView tvType, tvDesc, tvIntegral, tvDate;

    public IntegralHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tvType = (TextView) itemView.findViewById(R.id.tv_type);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        tvIntegral = (TextView) itemView.findViewById(R.id.tv_integral);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
    }

    @Override
    public void fillData(IntegralBean data) {
        // The type code is not shown directly; it is translated to a label through the static
        // IntegralBean.hashMap lookup.
        tvType.setText(IntegralBean.hashMap.get(data.type));
        tvDesc.setText(data.desc);
        tvIntegral.setText(data.integral);
        tvDate.setText(data.date);
    }
}
