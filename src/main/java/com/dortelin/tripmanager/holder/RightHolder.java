/*
 * Binds one RightBean to a list item: its title, date and description, plus its images shown as a
 * single picture, a grid or nothing. Tapping a picture opens ImagesActivity with the full image
 * list and the index that was tapped.
 */
package com.dortelin.tripmanager.holder;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.ImagesActivity;
import com.dortelin.tripmanager.adapter.list.RightImageAdapter;
import com.dortelin.tripmanager.bean.RightBean;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.MyGridView;

import java.util.ArrayList;

public class RightHolder extends BaseHolder<RightBean> {

    private TextView tvDesc;
    private MyGridView gridView;
    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvDate;

    public RightHolder(View itemView) {
        super(itemView);
        // The item width is the display width minus Utils.dip2px(20). AbsListView params are used
        // because the view is placed in an AbsListView.
        int width = Utils.getDisplay().getWidth() - Utils.dip2px(20);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
    }

    @Override
    public void initViews(View itemView) {

        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        gridView = (MyGridView) itemView.findViewById(R.id.gv);
        imageView = (ImageView) itemView.findViewById(R.id.iv_single);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);

    }

    @Override
    public void fillData(final RightBean data) {

        tvDesc.setText(data.desc);
        tvTitle.setText(data.title);
        tvDate.setText(data.date);

        // One image shows only imageView, two or more show only gridView, and none hides both.
        // Visibility is set in every branch because the holder is reused for items with different
        // image counts.
        if(data.images.size() > 0){
            if(data.images.size() == 1){
                imageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(data.images.get(0), imageView, MyApplication.getDefaultOptions());
                imageView.setTag(data.images.get(0));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(data.images, 0);
                    }
                });
            }else{
                imageView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // A new adapter holding this item's image list is created on every fill.
                gridView.setAdapter(new RightImageAdapter(data.images));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position is the index within data.images, and it is passed to
                        // the viewer as the starting picture.
                        showImage(data.images, position);
                    }
                });
            }
        }else{
            imageView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }


    }

    /**
     * Launches the image viewer with the whole list under "images" and the start position under
     * "index".
     */
    private void showImage(ArrayList<String> images, int index) {
        Intent intent = new Intent(Utils.getContext(), ImagesActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("index", index);
        // started from a non-activity context, so a new task is required
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(intent);
    }
}
