/*
 * Lists Scenery items with the item_hot_spot layout, each bound by a SceneryHolder. A tap on a row
 * passes its position to the listener supplied at construction.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Scenery;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.SceneryHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class SceneryAdadpter extends RecyclerBaseAdapter<Scenery> {

    public SceneryAdadpter(Context context, List<Scenery> data, OnItemClickListener listener) {
        super(context, data, listener);

    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new SceneryHolder(Utils.inflate( R.layout.item_hot_spot));
    }
}
