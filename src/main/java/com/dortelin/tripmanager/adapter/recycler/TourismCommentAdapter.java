/*
 * Turns CommentBean items into recycler rows through RecyclerBaseAdapter and supplies only the
 * holder. Every row, whatever its type, is a TourismCommentHolder over the item_tourism_comment
 * layout.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.CommentBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.TourismCommentHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class TourismCommentAdapter extends RecyclerBaseAdapter<CommentBean>{

    public TourismCommentAdapter(Context context, List<CommentBean> datas) {
        super(context, datas);
    }

    @Override
    public BaseHolder getViewHolder(int type) {
        return new TourismCommentHolder(Utils.inflate(R.layout.item_tourism_comment));
    }
}
