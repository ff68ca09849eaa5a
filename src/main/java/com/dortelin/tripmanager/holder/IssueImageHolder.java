/*
 * Shows one bitmap in a row whose whole item view is the ImageView.
 */
package com.dortelin.tripmanager.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class IssueImageHolder extends BaseHolder<Bitmap> {

    private ImageView imageView;

    public IssueImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // The cast requires the item view itself to be an ImageView.
        imageView = (ImageView) itemView;
    }

    @Override
    public void fillData(Bitmap data) {
        imageView.setImageBitmap(data);
    }
}
