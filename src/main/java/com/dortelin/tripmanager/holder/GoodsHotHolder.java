/*
 * Shows a featured product's name, caption and thumbnail, with the image sized so three fit across
 * the screen.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.utils.Utils;

public class GoodsHotHolder extends BaseHolder<Goods> {
	
	private TextView tvName,tvDesc;
	private ImageView ivIcon;

	public GoodsHotHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View itemView) {
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
		ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		
		// Screen width less 40dp, split three ways, and the image is 80% as tall as it is wide. If
		// the display is 1080 px and dip2px(40) gives 120, size is 320 and the height 256.
		int width = Utils.getDisplay().getWidth()- Utils.dip2px(40);
		int size = width/3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, (int) (size*0.8));
		ivIcon.setLayoutParams(layoutParams);
	}

	@Override
	public void fillData(Goods goods) {
		tvName.setText(goods.name);
		// Uses the caption field, not the introduction shown by the other product holders.
		tvDesc.setText(goods.caption);
		ImageLoader.getInstance().displayImage(goods.thumbnail, ivIcon, MyApplication.getOptions());
	}

}
