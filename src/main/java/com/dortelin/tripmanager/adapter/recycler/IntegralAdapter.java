/*
 * Lists IntegralBean records in item_integral rows filled by IntegralHolder. No listener is
 * passed, so taps on rows are not handled at the adapter level.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.IntegralBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.IntegralHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class IntegralAdapter extends RecyclerBaseAdapter<IntegralBean> {
    public IntegralAdapter(Context context, List<IntegralBean> data) {
        super(context, data);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new IntegralHolder(Utils.inflate( R.layout.item_integral));
    }
}
