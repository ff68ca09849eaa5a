/*
 * Lists plan orders in item_plan_order rows bound by PlanOrderHolder. The base class handles
 * whole-row taps through the OnItemClickListener, and each holder also gets the shared
 * PlanOrderCallback.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.PlanOrderHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class PlanOrderAdapter extends RecyclerBaseAdapter<PlanOrderBean> {

    private PlanOrderHolder.PlanOrderCallback callback;

    public PlanOrderAdapter(Context context, List<PlanOrderBean> data,
                            OnItemClickListener listener, PlanOrderHolder.PlanOrderCallback callback) {
        super(context, data, listener);
        this.callback = callback;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        // viewType is ignored, so all rows share one layout.
        return new PlanOrderHolder(Utils.inflate( R.layout.item_plan_order), callback);
    }
}
