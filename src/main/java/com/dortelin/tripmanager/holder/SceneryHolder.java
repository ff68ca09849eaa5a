/*
 * Binds one Scenery item to a list row showing its cover image, title, star rating from recommend
 * and comment count. initViews looks up the row's views and fillData fills them.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Scenery;

public class SceneryHolder extends BaseHolder<Scenery> {

    private TextView tvSpotDesc;
    private TextView tvComment;
    private RatingBar ratingbar;
    private ImageView ivCover;

    public SceneryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {

        ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        tvSpotDesc = (TextView) itemView.findViewById(R.id.tv_spot_desc);
        ratingbar = (RatingBar) itemView.findViewById(R.id.rb_stars);
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment_count);

    }

    @Override
    public void fillData(Scenery data) {


        ImageLoader.getInstance().displayImage(data.image, ivCover, MyApplication.getOptions());
        tvSpotDesc.setText(data.title);
        ratingbar.setRating(data.recommend);
        // String.valueOf produces text here; an int passed straight to setText would be read as a
        // string resource id.
        tvComment.setText(String.valueOf(data.commentNum));

    }
}
