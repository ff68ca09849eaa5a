/*
 * Shows one hot-search keyword string in the row's single text view, and replaces it on every
 * bind.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.TextView;

import com.dortelin.tripmanager.R;

public class HotSearchHolder extends BaseHolder<String> {

    private TextView tvKeyword;

    public HotSearchHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tvKeyword = (TextView) itemView.findViewById(R.id.tv_keyword);
    }

    @Override
    public void fillData(String data) {
        tvKeyword.setText(data);
    }
}
