/*
 * Lists goods orders as item_goods_order rows, each bound by a GoodsOrderHolder that shares the
 * one GoodsOrderCallback given here.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.GoodsOrderBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.GoodsOrderHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class GoodsOrderAdapter extends RecyclerBaseAdapter<GoodsOrderBean> {


    private GoodsOrderHolder.GoodsOrderCallback callback;
    /**
     * The raw List parameter is passed on to the typed base class without a check on its elements.
     */
    public GoodsOrderAdapter(Context context, List data, GoodsOrderHolder.GoodsOrderCallback callback) {
        super(context, data);
        this.callback = callback;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new GoodsOrderHolder(Utils.inflate(R.layout.item_goods_order), callback);

    }
}
