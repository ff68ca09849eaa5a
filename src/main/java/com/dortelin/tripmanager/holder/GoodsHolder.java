/*
 * Shows a product tile with name, introduction, cover image and price, and opens the product's
 * detail page when the tile is tapped. The struck-through market price appears only when it
 * differs from the selling price, and the tap starts DetailWebViewActivity with the product id
 * under the "id" extra.
 */
package com.dortelin.tripmanager.holder;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.mall.DetailWebViewActivity;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.utils.Utils;

public class GoodsHolder extends BaseHolder<Goods> {

	private ImageView ivCover;
	private TextView tvName, tvDesc;
	private TextView tvPrice, tvPriceBefore;
	private View rootView;

	public GoodsHolder(View itemView) {
		super(itemView);
		rootView = itemView;
		// AbsListView params size the row for a ListView or GridView: full width and wrapping
		// height.
		itemView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void initViews(View itemView) {
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
		ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
		tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
		tvPriceBefore = (TextView) itemView.findViewById(R.id.tv_price_before);
	}

	@Override
	public void fillData(final Goods goods) {
		tvName.setText(goods.name);
		tvDesc.setText(goods.introduction);
		ImageLoader.getInstance().displayImage(goods.thumbnail, ivCover,
				MyApplication.getOptions());
		tvPrice.setText("￥" + goods.price);
		// Both branches set visibility so a recycled row never keeps an old price line; when price
		// equals market price the line is hidden.
		if (goods.marketPrice != goods.price) {
			tvPriceBefore.setVisibility(View.VISIBLE);
			tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvPriceBefore.setText("￥" + goods.marketPrice);
		} else {
			tvPriceBefore.setVisibility(View.GONE);
		}

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Utils.getContext(),
						DetailWebViewActivity.class);
				intent.putExtra("id", goods.id);
				// The context comes from Utils.getContext(); the new-task flag lets startActivity
				// work when that context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.getContext().startActivity(intent);

			}
		});

	}
}
