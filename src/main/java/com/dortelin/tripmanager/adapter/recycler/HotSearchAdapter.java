/*
 * Shows hot search terms, one String per item_hot_search row bound by HotSearchHolder. A tap on a
 * row reports its position to the listener, which can read the term back with getItem.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.HotSearchHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class HotSearchAdapter extends RecyclerBaseAdapter<String> {
    public HotSearchAdapter(Context context, List<String> data, OnItemClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new HotSearchHolder(Utils.inflate( R.layout.item_hot_search));
    }
}
