/*
 * Shows a list of Address rows, each inflated from item_address. The same
 * AddressHolder.AddressCallBack goes to every holder, so actions on any row reach one handler.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.holder.AddressHolder;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class AddressAdapter extends RecyclerBaseAdapter<Address> {

    private AddressHolder.AddressCallBack callBack;
    public AddressAdapter(Context context, List<Address> data, AddressHolder.AddressCallBack callBack) {
        super(context, data);
        this.callBack = callBack;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new AddressHolder(Utils.inflate( R.layout.item_address), callBack);
    }
}
