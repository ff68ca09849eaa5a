/*
 * Lists plan cities. Each row is a PlanListCityHolder built around an empty vertical LinearLayout
 * with a light grey background, and the holder gets the long-click listener given here.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.PlanListCityHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class PlanCityListAdapter extends RecyclerBaseAdapter<PlanCityBean> {

    private PlanListCityHolder.OnItemLongClickListener listener;

    public PlanCityListAdapter(Context context, List<PlanCityBean> data, PlanListCityHolder.OnItemLongClickListener listener) {
        super(context, data);
        this.listener = listener;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        // The root is built in code rather than inflated. Since it has no layout params, the base
        // class gives it full width in a vertical list.
        LinearLayout llRoot = new LinearLayout(Utils.getContext());
        llRoot.setBackgroundColor(Color.parseColor("#f7f7f7"));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        return new PlanListCityHolder(llRoot, listener);
    }
}
