/*
 * Lists Goods as item_goods rows, each bound by a GoodsHolder. The constructor passes no click
 * listener, so the base class sets none on the rows.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.GoodsHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class GoodsAdapter extends RecyclerBaseAdapter<Goods> {
    public GoodsAdapter(Context context, List<Goods> data) {
        super(context, data);
    }


    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new GoodsHolder(Utils.inflate( R.layout.item_goods));
    }
}
