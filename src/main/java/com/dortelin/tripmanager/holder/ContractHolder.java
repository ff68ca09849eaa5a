/*
 * Shows a contract row with its title and date text.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.ContractBean;

public class ContractHolder extends BaseHolder<ContractBean>{

    private TextView tvTitle, tvDate;

    public ContractHolder(View itemView) {
        super(itemView);
        // AbsListView.LayoutParams suit a row placed in a ListView or GridView: full parent width
        // and height wrapping the content. Setting them here replaces whatever params the inflated
        // layout carried.
        itemView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initViews(View itemView) {
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
    }

    @Override
    public void fillData(ContractBean data) {
        tvTitle.setText(data.title);
        tvDate.setText(data.date);
    }
}
