/*
 * Binds one cart entry: product name, description, cover image, current price and struck-through
 * market price, plus the quantity shown in a QuantityView. Quantity steps and the delete icon are
 * passed to a CartCallback whose methods each receive an id string. Product fields and the
 * quantity listener are filled only when the entry carries goods, while delete and quantity are
 * bound on every call.
 */
package com.dortelin.tripmanager.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.CartBean;
import com.dortelin.tripmanager.bean.Goods;
import com.dortelin.tripmanager.views.QuantityView;

public class CartHolder extends BaseHolder<CartBean> {

	private TextView tvName, tvDesc;
	private ImageView ivCover, ivDel;
	private TextView tvPrice, tvPriceBefore;
	private QuantityView quantityView;
	private CartCallback cartCallback;

	public CartHolder(View itemView, CartCallback cartCallback) {
		super(itemView);
		this.cartCallback = cartCallback;
	}

	@Override
	public void initViews(View itemView) {
		quantityView = (QuantityView) itemView.findViewById(R.id.quantity_view);
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
		ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
		tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
		tvPriceBefore = (TextView) itemView.findViewById(R.id.tv_price_before);
		ivDel = (ImageView) itemView.findViewById(R.id.iv_del);

	}

	@Override
	public void fillData(final CartBean data) {

		if (data.goods != null) {
			final Goods goods = data.goods;
			tvName.setText(goods.name);
			tvDesc.setText(goods.introduction);
			ImageLoader.getInstance().displayImage(goods.thumbnail, ivCover,
					MyApplication.getOptions());
			// Prices are prefixed with the yuan sign, so a price of 12.5 shows as ￥12.5.
			tvPrice.setText("￥" + goods.price);
			// setPaintFlags replaces the whole flag set with strike-through only.
			tvPriceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvPriceBefore.setText("￥" + goods.marketPrice);

			// The listener is only set when goods is present; a bind with null goods drops the
			// previous item's listener on a recycled row (see below).
			quantityView
					.setQuantityChangeListener(new QuantityView.QuantityChangeListener() {
						@Override
						public void onQuantiyIncrease() {
							// Increase passes the goods id, while reduce and delete pass the cart
							// entry's id.
							cartCallback.onIncrease(goods.id);
						}

						@Override
						public void onQuantiyReduce() {
							cartCallback.onReduce(data.id);
						}
					});

		} else {
			quantityView.setQuantityChangeListener(null);
		}

		// Set on every bind, with or without goods, so a recycled row deletes the entry now shown.
		ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cartCallback.onDel(data.id);
			}
		});

		// The quantity is written last, after this entry's listener has been set or cleared.
		quantityView.setNum(data.quantity);

	}

	public interface CartCallback {
		// 删除
		void onDel(String id);

		// 增加
		void onIncrease(String id);

		// 减少
		void onReduce(String id);
	}
}
