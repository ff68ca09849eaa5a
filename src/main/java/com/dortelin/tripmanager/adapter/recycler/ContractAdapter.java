/*
 * Lists ContractBean rows inflated from item_contract and bound by ContractHolder. A tap on a row
 * reaches the listener given to the constructor, along with that row's position.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.ContractBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.ContractHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class ContractAdapter extends RecyclerBaseAdapter<ContractBean> {
    public ContractAdapter(Context context, List<ContractBean> data, OnItemClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        // Every viewType gets the same layout.
        return new ContractHolder(Utils.inflate( R.layout.item_contract));
    }
}
