/*
 * Lists RightBean items in item_right rows, each filled by a RightHolder. No listener is passed,
 * so the base class gives the rows no click handler.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.RightBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.RightHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class RightAdapter extends RecyclerBaseAdapter<RightBean> {
    public RightAdapter(Context context, List<RightBean> data) {
        super(context, data);
    }


    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new RightHolder(Utils.inflate( R.layout.item_right));
    }
}
