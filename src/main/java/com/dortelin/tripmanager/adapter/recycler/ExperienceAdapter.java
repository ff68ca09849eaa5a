/*
 * Lists Experience items, each row inflated from item_experience and filled by ExperienceHolder.
 * No click listener is passed, so the base class adds no row-level click handler.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Experience;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.ExperienceHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class ExperienceAdapter extends RecyclerBaseAdapter<Experience> {

    public ExperienceAdapter(Context context, List<Experience> data) {
        super(context, data);
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        return new ExperienceHolder(Utils.inflate( R.layout.item_experience));
    }
}
