/*
 * Turns a list of SpotCommentBean items into recycler rows by reusing RecyclerBaseAdapter and
 * supplying only the holder. Every row, whatever its view type, is a SpotCommentHolder over the
 * item_comment layout.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.SpotCommentBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.SpotCommentHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class SpotCommentAdapter extends RecyclerBaseAdapter<SpotCommentBean>{

    public SpotCommentAdapter(Context context, List<SpotCommentBean> datas) {
        super(context, datas);
    }

    @Override
    public BaseHolder getViewHolder(int type) {
        return new SpotCommentHolder(Utils.inflate(R.layout.item_comment));
    }
}
