/*
 * Shows each PlanCityBean as one swipeable row: a city title followed by one inflated line per
 * plan item, built inside the holder's root layout. The swipe library asks onGetSwipeReactionType
 * whether a row may move, and the answer here is left only. It calls onSetSwipeBackground for the
 * backdrop and onSwipeItem once the swipe ends. onSwipeItem picks one of three nested action
 * classes, each of which holds this adapter and the row position, changes the shared mItems list
 * and then notifies the adapter. The pinned flag on each item survives rebinding, and
 * onBindViewHolder reads it to restore the half-open slide.
 */
package com.dortelin.tripmanager.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.holder.SwipeHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

public class SwipeAdapter extends RecyclerView.Adapter<SwipeHolder>
        implements SwipeableItemAdapter<SwipeHolder> {

    /**
     * Exists only so the switch and return statements can reach the library's swipe constants by
     * the short name Swipeable.
     */
    interface Swipeable extends SwipeableItemConstants {

    }

    /**
     * The fraction of the row width that a pinned row stays slid left, which is also the limit set
     * for left swipes; 0.5 leaves half the row open.
     */
    static final float OPTIONS_AREA_PROPORTION = 0.5f;
    /**
     * A finished left swipe whose lastSwipeAmount is below the negative of this value, -0.6,
     * removes the row; a shorter one pins it.
     */
    static final float REMOVE_ITEM_THRESHOLD = 0.6f;

    /**
     * The remove action deletes from this list by position, and the list is stored without
     * copying, so the caller's list is changed in place.
     */
    private List<PlanCityBean> mItems;

    public SwipeAdapter(List<PlanCityBean> datas) {
        // getItemId below supplies the stable ids that this setting promises.
        setHasStableIds(true); // need to provide stable IDs
        mItems =datas;
    }

    /**
     * Swaps in a new list and redraws every row; use it when the data is reloaded after
     * construction.
     */
    public void refresh(List<PlanCityBean> datas){
        mItems=datas;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the hash of the item's id string, so the row keeps the same id across
        // refreshes as long as the item's id does.
        return mItems.get(position).id.hashCode();
    }

    @Override
    public SwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view, parent, false);
        return new SwipeHolder(v);
    }

    @Override
    public void onBindViewHolder(SwipeHolder  holder, int position) {
        final PlanCityBean item = mItems.get(position);

        // Holders are recycled, so the previous item's views must be cleared before this item's
        // title and lines are added.
        holder.llRoot.removeAllViews();
        // The holder's city view is reused and re-added first with its own params, so the title
        // always sits above the plan lines.
        holder.tvCity.setLayoutParams(holder.cityParams);
        holder.tvCity.setText(item.name);
        holder.llRoot.addView(holder.tvCity);
        for (PlanCityBean.PlanItemBean itemBean : item.planItemList) {
            // Each plan item gets a freshly inflated line, so a city with three plan items yields
            // the title plus three lines.
            View view=Utils.inflate(R.layout.item_share);
            ImageView ivCover= (ImageView) view.findViewById(R.id.iv_cover);
            TextView tvSpot= (TextView) view.findViewById(R.id.tv_spot) ;
            TextView tvDate= (TextView) view.findViewById(R.id.tv_date);
            // Universal Image Loader loads the cover from the plan item's tour image URL.
            ImageLoader.getInstance().displayImage(itemBean.tourBean.image, ivCover);
            tvSpot.setText(itemBean.name);
            tvDate.setText(itemBean.createDate);
            holder.llRoot.addView(view,holder.spotParams);
        }

        // Left swipes may travel at most half the width and right swipes none, which matches the
        // left-only reaction type.
        holder.setMaxLeftSwipeAmount(-OPTIONS_AREA_PROPORTION);
        holder.setMaxRightSwipeAmount(0);
        // Restores the slide after a rebind: a pinned item is drawn already half open, and any
        // other item is drawn closed.
        holder.setSwipeItemHorizontalSlideAmount(item.pinned ? -OPTIONS_AREA_PROPORTION : 0);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public SwipeResultAction onSwipeItem(SwipeHolder  holder, int position, int result) {
        // For example, a left swipe that ends with lastSwipeAmount at -0.7 is below -0.6 and
        // removes the row, while -0.4 pins it.
        switch (result) {
            // swipe left -- pin
            case Swipeable.RESULT_SWIPED_LEFT:
                // swipe left -- remove
                if (holder.lastSwipeAmount < -REMOVE_ITEM_THRESHOLD) {
                    return  new SwipeLeftRemoveAction(this,position);

                } else {
                    return new SwipeLeftPinningAction(this,position);
                }
            // A cancelled swipe, like any other result, closes the row and clears its pin.
            case Swipeable.RESULT_CANCELED:
            default:
                return  new SwipeCancelAction(this,position);
        }
    }

    /**
     * The default action snaps the row back, and this one also unpins the item so that the next
     * bind draws the row closed.
     */
    static class SwipeCancelAction extends SwipeResultActionDefault {


        SwipeAdapter adapter;
        int position;

        public SwipeCancelAction(SwipeAdapter adapter, int position) {
            this.adapter=adapter;
            this.position=position;
        }

        @Override
        protected void onPerformAction() {
            PlanCityBean item = adapter.mItems.get(position);
            item.pinned = false;

            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Leaves the row slid toward the swiped side and marks the item pinned, so a rebind keeps the
     * row open.
     */
    static class SwipeLeftPinningAction extends SwipeResultActionMoveToSwipedDirection{


        SwipeAdapter adapter;
        int position;

        public SwipeLeftPinningAction(SwipeAdapter adapter, int position) {
            this.adapter=adapter;
            this.position=position;
        }

        @Override
        protected void onPerformAction() {
            PlanCityBean item = adapter.mItems.get(position);
            item.pinned = true;

            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The library animates the row away, and this action then removes the item from the shared
     * list.
     */
    static class SwipeLeftRemoveAction extends SwipeResultActionRemoveItem{


        SwipeAdapter adapter;
        int position;

        public SwipeLeftRemoveAction(SwipeAdapter adapter, int position) {
            this.adapter=adapter;
            this.position=position;
        }

        @Override
        protected void onPerformAction() {
            // The item is removed from the list before notifyItemRemoved so that getItemCount
            // already agrees with the notice; the held position must still point at the same item
            // when this runs.
            adapter.mItems.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Every row, at any touch point, may be swiped left only.
     */
    @Override
    public int onGetSwipeReactionType(SwipeHolder holder, int position, int x, int y) {

        return Swipeable.REACTION_CAN_SWIPE_LEFT;
    }

    @Override
    public void onSwipeItemStarted(SwipeHolder holder, int position) {
        // Nothing to prepare when a swipe starts.
    }

    @Override
    public void onSetSwipeBackground(SwipeHolder holder, int position, int type) {
        // Only the left-swipe backdrop is set, and it paints the row's item view a solid red.
        if (type==Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND){
            holder.itemView.setBackgroundColor(0xFFFF6666);

        }
    }


}
