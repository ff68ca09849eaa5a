/*
 * Shows cart entries as rows inflated from item_cart, each bound by a CartHolder that reports back
 * through the one CartCallback given at construction.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.CartBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.CartHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class CartAdapter extends RecyclerBaseAdapter<CartBean>{


    private CartHolder.CartCallback cartCallback;
    public CartAdapter(Context context, List<CartBean> data, CartHolder.CartCallback cartCallback) {
        super(context, data);
        this.cartCallback = cartCallback;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        // Every row shares the same callback and layout, whatever the viewType.
        return new CartHolder(Utils.inflate( R.layout.item_cart), cartCallback);
    }
}
