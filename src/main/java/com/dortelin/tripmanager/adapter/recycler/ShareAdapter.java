/*
 * Lists Spot items in item_share rows filled by ShareHolder. The base class keeps the list and
 * does the binding, and no click listener is set.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Spot;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.ShareHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class ShareAdapter extends RecyclerBaseAdapter<Spot> {
    public ShareAdapter(Context context, List<Spot> data) {
        super(context, data);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new ShareHolder(Utils.inflate( R.layout.item_share));
    }


}
