/*
 * Lists guide choices in item_choose_guide rows. The base class turns a tap on a whole row into
 * OnItemClickListener.onItemClick with that row's position, while each ChooseGuideHolder receives
 * the ChooseGuideCallback.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.ChooseGuideBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.ChooseGuideHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class ChooseGuideAdapter extends RecyclerBaseAdapter<ChooseGuideBean> {

    /**
     * Kept so that every new holder gets the same callback instance.
     */
    private ChooseGuideHolder.ChooseGuideCallback callback;
    public ChooseGuideAdapter(Context context, List<ChooseGuideBean> data, OnItemClickListener listener, ChooseGuideHolder.ChooseGuideCallback callback) {
        super(context, data, listener);
        this.callback = callback;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new ChooseGuideHolder(Utils.inflate( R.layout.item_choose_guide), callback);
    }
}
