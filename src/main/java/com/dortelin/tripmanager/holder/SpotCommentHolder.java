/*
 * Binds one spot comment to a row: the author's avatar and nickname, the comment text, its date
 * and its score as stars. initViews must run before fillData, because fillData writes to the view
 * fields that initViews looks up.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.SpotCommentBean;

public class SpotCommentHolder extends BaseHolder<SpotCommentBean> {

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvDate;
    private RatingBar ratingBar;
    private TextView tvContent;

    public SpotCommentHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_icon);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvContent = (TextView) itemView.findViewById(R.id.tv_desc);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rb_stars);
    }

    @Override
    public void fillData(SpotCommentBean data) {

        // A comment with no member gets the bundled default avatar and a fixed placeholder name in
        // place of an image load. Setting both views in either branch means a reused row never
        // keeps the previous author's picture or name.
        if(data.member != null){
            ImageLoader.getInstance().displayImage(data.member.face, ivAvatar, MyApplication.getAvatarOptions());
            tvName.setText(data.member.nickname);
        }else{
            ivAvatar.setImageResource(R.drawable.avatar_default);
            tvName.setText("匿名用户");
        }


        tvContent.setText(data.content);
        tvDate.setText(data.createDate);
        ratingBar.setRating(data.score);

    }
}
