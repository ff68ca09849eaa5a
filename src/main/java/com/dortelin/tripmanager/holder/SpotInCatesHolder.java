/*
 * Binds one category of spots to a row. The top is a clickable header with the category's name,
 * description and image, and below it sits one inflated child view for each spot in the category.
 * Tapping the header opens the category's scenery list with its name and id. Tapping a spot opens
 * that spot's detail screen with the spot's id. The spot views are rebuilt from scratch on every
 * fill.
 */
package com.dortelin.tripmanager.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.tourism.SceneryListActivity;
import com.dortelin.tripmanager.activity.tourism.SpotDetailActivity;
import com.dortelin.tripmanager.bean.Scenery;
import com.dortelin.tripmanager.bean.SpotsInCats;
import com.dortelin.tripmanager.utils.Utils;

public class SpotInCatesHolder extends BaseHolder<SpotsInCats> {

    private TextView tvName;
    private TextView tvDesc;
    private ImageView ivIcon;
    private LinearLayout llSpots;
    private RelativeLayout rlHeader;

    public SpotInCatesHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_special_icon);
        llSpots = (LinearLayout) itemView.findViewById(R.id.ll_hot_spots);
        rlHeader = (RelativeLayout) itemView.findViewById(R.id.rl_hot_spots);
    }

    @Override
    public void fillData(final SpotsInCats data) {
        tvDesc.setText(data.desc);
        tvName.setText(data.name);
        ImageLoader.getInstance().displayImage(data.image, ivIcon);

        // The listener captures the final data parameter, and it is set again on each fill. That
        // keeps a reused row opening the category it currently shows, not the one it was first
        // bound to.
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Utils.getContext(), SceneryListActivity.class);
                intent.putExtra("title", data.name);
                intent.putExtra("id", data.id);
                // The new-task flag lets startActivity run from a context that is not an Activity.
                // Utils.getContext() is used here in place of the row's own Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getContext().startActivity(intent);
            }
        });

        // The holder is reused, so the container must be cleared first. Without this, an earlier
        // category's spots would stay and the new ones would be appended after them.
        llSpots.removeAllViews();
        // An empty sceneryList leaves only the header. A null list would throw here, because
        // for-each reads the list directly.
        for (final Scenery scenry : data.sceneryList) {
            View itemView = Utils.inflate(R.layout.item_hot_spot);
            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            TextView tvSpotDesc = (TextView) itemView.findViewById(R.id.tv_spot_desc);
            RatingBar ratingbar = (RatingBar) itemView.findViewById(R.id.rb_stars);
            TextView tvComment = (TextView) itemView.findViewById(R.id.tv_comment_count);

            ImageLoader.getInstance().displayImage(scenry.image, ivCover, MyApplication.getOptions());
            tvSpotDesc.setText(scenry.title);
            ratingbar.setRating(scenry.recommend);
            tvComment.setText(String.valueOf(scenry.commentNum));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Utils.getContext(), SpotDetailActivity.class);
                    intent.putExtra("id", scenry.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.getContext().startActivity(intent);
                }
            });

            llSpots.addView(itemView);
        }

    }
}
