/*
 * Grid adapter for complaint photos: one cell per bitmap plus a trailing add cell. Taps go to
 * IssueCallback: onAdd for the add cell, and onDel with the photo's position for a delete mark.
 * refresh swaps in a new list and redraws.
 */
package com.dortelin.tripmanager.adapter.list;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

/**
 * Photos of a complaint, each with a delete mark, and a last cell that adds one.
 */
public class MyIssueImageAdapter extends BaseAdapter {

    /**
     * Receives the taps; this adapter never changes its list itself.
     */
    public interface IssueCallback {
        void onAdd();

        void onDel(int position);
    }

    private List<Bitmap> bitmaps;
    private IssueCallback callback;

    public MyIssueImageAdapter(List<Bitmap> bitmaps, IssueCallback callback) {
        this.bitmaps = bitmaps;
        this.callback = callback;
    }

    public void refresh(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add button. For example, 3 photos give 4 cells, with the add cell
        // at position 3.
        return bitmaps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and returns null.
        return position < bitmaps.size() ? bitmaps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call builds a new 80dp square cell and ignores convertView.
        int size = Utils.dip2px(80);
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageView iv = new ImageView(parent.getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(iv, new FrameLayout.LayoutParams(size, size));
        // A position equal to the photo count is the add cell; lower positions are photos.
        if (position == bitmaps.size()) {
            iv.setImageResource(R.drawable.ic_add);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdd();
                }
            });
        } else {
            iv.setImageBitmap(bitmaps.get(position));
            ImageView del = new ImageView(parent.getContext());
            del.setImageResource(R.drawable.close);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this cell was built, so it matches the
                    // list as it was at that draw.
                    callback.onDel(position);
                }
            });
            int delSize = Utils.dip2px(20);
            cell.addView(del, new FrameLayout.LayoutParams(delSize, delSize, Gravity.TOP | Gravity.RIGHT));
        }
        return cell;
    }
}
