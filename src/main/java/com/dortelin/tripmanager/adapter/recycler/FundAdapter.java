/*
 * Lists fund entries in item_fund rows filled by FundHolder. The adapter extends the raw
 * RecyclerBaseAdapter type, so the element type of the list is not checked here.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.FundHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class FundAdapter extends RecyclerBaseAdapter {
    public FundAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new FundHolder(Utils.inflate( R.layout.item_fund));
    }
}
