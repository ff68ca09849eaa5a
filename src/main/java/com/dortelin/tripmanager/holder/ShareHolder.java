/*
 * Binds one Spot to a shared-spot row showing its name, date, description and cover image.
 * initViews finds the views once, and fillData only sets their contents.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Spot;

public class ShareHolder extends BaseHolder<Spot> {

    private TextView tvDesc;
    private TextView tvDate;
    private TextView tvName;
    private ImageView ivCover;

    public ShareHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {

        tvName = (TextView) itemView.findViewById(R.id.tv_spot);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);


    }

    @Override
    public void fillData(Spot data) {

        tvName.setText(data.name);
        tvDate.setText(data.date);
        tvDesc.setText(data.desc);
        // The cover is loaded with the app-wide display options returned by
        // MyApplication.getOptions.
        ImageLoader.getInstance().displayImage(data.imageUrl, ivCover, MyApplication.getOptions());

    }
}
