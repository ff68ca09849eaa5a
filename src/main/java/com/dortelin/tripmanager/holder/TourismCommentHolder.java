/*
 * Binds one tourism comment to a row, showing its text, its date and its star score both as a
 * number and on a rating bar. initViews must run first, because fillData writes to the views it
 * finds.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.CommentBean;

public class TourismCommentHolder extends BaseHolder<CommentBean> {

    private TextView tvComment;
    private TextView tvStarComment;
    private TextView tvStars;
    private TextView tvTime;
    private RatingBar ratingBar;

    public TourismCommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        tvStarComment = (TextView) itemView.findViewById(R.id.tv_stars_comment);
        tvStars = (TextView) itemView.findViewById(R.id.tv_stars);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rb_stars);
    }

    @Override
    public void fillData(CommentBean data) {
        tvComment.setText(data.content);
        tvStars.setText(String.valueOf(data.stars));
        ratingBar.setRating(data.stars);
        tvTime.setText(data.createDate);

        // Re-reading stars as a double overwrites the label just set, so a whole score shows with
        // a decimal part, such as 4.0. If this throws, the plain text set above stays.
        try {
            double stars = Double.valueOf(data.stars);
            tvStars.setText(String.valueOf(stars));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
