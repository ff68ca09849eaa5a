/*
 * Base for the RecyclerView adapters here: a subclass only supplies getViewHolder. This class
 * creates holders through it, binds each item with BaseHolder.fillData and reports whole-row taps
 * to an optional OnItemClickListener. It keeps the caller's list and counts a null list as empty.
 * refresh either appends to the list or replaces it, then asks the view to redraw everything.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortelin.tripmanager.holder.BaseHolder;

import java.util.List;

public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {


    private Context context;
    private List<T> data;
    private OnItemClickListener listener;

    public RecyclerBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public RecyclerBaseAdapter(Context context, List<T> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = getViewHolder(viewType);
        // Rows are inflated with no parent and so lose the width their layout declares: a row of
        // a vertical list spans it, as a grid cell spans its column; an item of a horizontal list
        // keeps its own size.
        if (holder.itemView.getLayoutParams() == null && ((RecyclerView) parent).getLayoutManager().canScrollVertically()) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder (final BaseHolder holder, final int position) {
        holder.fillData(getDataAt(position));
        // With no listener, the row's click handler is left untouched. With one, a new listener
        // object is set on every bind.
        if (listener != null) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of failing.
        return data == null ? 0 : data.size();
    }

    public T getDataAt(int position) {
        return data.get(position);

    }

    /**
     * Appending adds to the current list in place, so the caller's original list grows too. If the
     * current list is null, an append falls back to replacing it, and a replace keeps a reference
     * to the new list rather than a copy.
     */
    public void refresh(boolean append, List<T> data) {
        // 添加
        if (append && this.data != null)
            this.data.addAll(data);
        // 刷新
        else
            this.data = data;
        notifyDataSetChanged(); // 数据改变了, 通知刷新
    }

    /**
     * Returns the same element as getDataAt.
     */
    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Called once per new holder. viewType comes from getItemViewType, which is 0 unless a
     * subclass overrides it.
     */
    public abstract BaseHolder getViewHolder(int viewType);

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
