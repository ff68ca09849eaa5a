package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.holder.PlanOrderDetailHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

/**
 * Plan city rows whose holders need to know the paid state and the plan city id.
 */
public class OrderDetailAdapter extends RecyclerBaseAdapter<PlanCityBean> {

    private PlanOrderDetailHolder.OrderDetailCallback callback;
    private boolean isPaid;
    private String planCityId;

    public OrderDetailAdapter(Context context, List<PlanCityBean> data,
                              PlanOrderDetailHolder.OrderDetailCallback callback,
                              boolean isPaid, String planCityId) {
        super(context, data);
        this.callback = callback;
        this.isPaid = isPaid;
        this.planCityId = planCityId;
    }

    @Override
    public BaseHolder getViewHolder(int viewType) {
        LinearLayout llRoot = new LinearLayout(Utils.getContext());
        llRoot.setBackgroundColor(Color.parseColor("#f7f7f7"));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        // isPaid is read only when a holder is created, so holders that already exist keep the
        // value they were built with; getItemViewType asks for new ones when it changes.
        return new PlanOrderDetailHolder(llRoot, callback, isPaid, planCityId);
    }

    @Override
    public int getItemViewType(int position) {
        return isPaid ? 1 : 0;
    }

    /**
     * isPaid is set after super.refresh has already notified; the extra notify rebinds rows, and
     * a changed flag gives them holders built with the new one.
     */
    public void refresh(boolean append, List<PlanCityBean> data, boolean isPaid) {
        super.refresh(append, data);
        this.isPaid = isPaid;
        notifyDataSetChanged(); // 数据改变了, 通知刷新
    }
}
