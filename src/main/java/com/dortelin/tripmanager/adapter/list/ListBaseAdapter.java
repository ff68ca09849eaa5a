/*
 * Generic adapter base. Count and item lookup read the list given at construction, and item ids
 * are the positions. getView either builds a new holder from the subclass's root view or reuses
 * the holder on a recycled view, then fills it for the position.
 */
package com.dortelin.tripmanager.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortelin.tripmanager.holder.BaseHolder;

import java.util.List;

/**
 * Base for ListView/GridView adapters: subclasses supply the item view and its holder, which is
 * kept as the view's tag and reused.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> data;

    public ListBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows nothing.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse depends on the holder having stored itself as its root view's tag; the cast is
        // unchecked.
        BaseHolder<T> holder = convertView == null ? getHolder(getRootView()) : (BaseHolder<T>) convertView.getTag();
        holder.fillData(getItem(position));
        return holder.getRootView();
    }

    public abstract View getRootView();

    public abstract BaseHolder<T> getHolder(View rootView);
}
