/*
 * Drives a swipeable row whose front container slides left to uncover three option views behind
 * it. On each slide-amount update, the three options are sized once and then moved in step with
 * the slide. Once the slide passes the remove threshold, the whole row is hidden, and the latest
 * amount is stored in lastSwipeAmount. The constructor also prepares layout params for a
 * screen-wide spot child with a one-pixel top gap, params for a full-width city child, and a
 * padded city label.
 */
package com.dortelin.tripmanager.holder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

public class SwipeHolder extends AbstractSwipeableItemViewHolder {

    /**
     * Slide amounts are fractions of the item width, and the code reads negative values as a
     * leftward slide. Past -0.6 the row is hidden, and the option area takes half the width.
     */
    static final float REMOVE_ITEM_THRESHOLD = 0.6f;
    static final float OPTIONS_AREA_PROPORTION = 0.5f;

    public LinearLayout llRoot;
    public LinearLayout.LayoutParams spotParams;
    public LinearLayout.LayoutParams cityParams;
    public float lastSwipeAmount;

    View swipeableContainer;
    View optionView1;
    View optionView2;
    View optionView3;
    public TextView tvCity;

    public SwipeHolder(View itemView) {
        super(itemView);

        swipeableContainer = itemView.findViewById(R.id.swipeable_container);
        optionView1 = itemView.findViewById(R.id.option_view_1);
        optionView2 = itemView.findViewById(R.id.option_view_2);
        optionView3 = itemView.findViewById(R.id.option_view_3);
        llRoot = (LinearLayout) itemView;

        spotParams = new LinearLayout.LayoutParams(Utils.getDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        spotParams.topMargin = 1;

        cityParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        initViews();
    }

    private void initViews() {
        final int padding = Utils.dip2px(10);
        tvCity = new TextView(Utils.getContext());
        tvCity.setPadding(padding, padding, padding, padding);
        tvCity.setTextColor(Utils.getColor(R.color.textcolor_normal));
        tvCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public View getSwipeableContainerView() {
        return swipeableContainer;
    }

    @Override
    public void onSlideAmountUpdated(float horizontalAmount, float verticalAmount, boolean isSwiping) {
        final int itemWidth = itemView.getWidth();
        // Worked example: a 900 px item gives a 450 px option area, so each option is 150 px wide
        // and offset is 150.
        final float optionItemWidth = itemWidth * OPTIONS_AREA_PROPORTION / 3;
        final int offset = (int) (optionItemWidth + 0.5f);
        // Clamps the leftward slide to 0..0.5, then scales it to 0..1. A slide of -0.25 gives 0.5,
        // and any rightward slide gives 0.
        final float proportion = Math.max(0, Math.min(OPTIONS_AREA_PROPORTION, -horizontalAmount)) / OPTIONS_AREA_PROPORTION;

        // size the three option views once, on the first slide after layout
        if (optionView1.getWidth() == 0) {
            setLayoutWidth(optionView1, (int) (optionItemWidth + 0.5f));
            setLayoutWidth(optionView2, (int) (optionItemWidth + 0.5f));
            setLayoutWidth(optionView3, (int) (optionItemWidth + 0.5f));
        }

        // At proportion 0, each option sits one option width right of its laid-out place. At
        // proportion 1 with 150 px options, the translations are -300, -150 and 0, so the first
        // option travels furthest.
        optionView1.setTranslationX(-(int) (proportion * optionItemWidth * 3 + 0.5f) + offset);
        optionView2.setTranslationX(-(int) (proportion * optionItemWidth * 2 + 0.5f) + offset);
        optionView3.setTranslationX(-(int) (proportion * optionItemWidth * 1 + 0.5f) + offset);

        // INVISIBLE keeps the row's space while its content disappears. The else branch restores
        // visibility if the slide comes back under the threshold.
        if (horizontalAmount < -REMOVE_ITEM_THRESHOLD) {
            swipeableContainer.setVisibility(View.INVISIBLE);
            optionView1.setVisibility(View.INVISIBLE);
            optionView2.setVisibility(View.INVISIBLE);
            optionView3.setVisibility(View.INVISIBLE);
        } else {
            swipeableContainer.setVisibility(View.VISIBLE);
            optionView1.setVisibility(View.VISIBLE);
            optionView2.setVisibility(View.VISIBLE);
            optionView3.setVisibility(View.VISIBLE);
        }

        lastSwipeAmount = horizontalAmount;
    }

    private static void setLayoutWidth(View v, int width) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        v.setLayoutParams(lp);
    }
}
