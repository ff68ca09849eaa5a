/*
 * Turns SpotsInCats items into recycler rows through RecyclerBaseAdapter and supplies only the
 * holder. Every row, whatever its type, is a SpotInCatesHolder wrapped around the item_tourism_hot
 * layout.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.SpotsInCats;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.SpotInCatesHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class SpotsInCateAdapter extends RecyclerBaseAdapter<SpotsInCats>{

    public SpotsInCateAdapter(Context context, List<SpotsInCats> datas) {
        super(context, datas);
    }

    @Override
    public BaseHolder getViewHolder(int type) {
        return new SpotInCatesHolder(Utils.inflate(R.layout.item_tourism_hot));
    }
}
