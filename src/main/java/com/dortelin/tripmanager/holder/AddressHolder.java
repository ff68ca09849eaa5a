/*
 * Shows one saved address in a list row and forwards its delete, edit and row taps to an
 * AddressCallBack supplied by the owner. Each bind writes the text fields and the default
 * checkbox, then replaces the three click listeners so they act on the address just shown.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Address;

public class AddressHolder extends BaseHolder<Address> {
	private TextView tvName, tvPhone, tvAddr, tvEdit, tvDel;
	private CheckBox cbDefault;
	private AddressCallBack callBack;
	private View rootView;

	public AddressHolder(View itemView, AddressCallBack callBack) {
		super(itemView);
		// Assigned after super(), which has already run initViews; the listeners read callBack
		// only when clicked, so it is set by then.
		this.callBack = callBack;
	}

	@Override
	public void initViews(View itemView) {
		rootView = itemView;
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
		tvAddr = (TextView) itemView.findViewById(R.id.tv_addr);
		tvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
		tvDel = (TextView) itemView.findViewById(R.id.tv_del);
		cbDefault = (CheckBox) itemView.findViewById(R.id.cb_default);
	}

	@Override
	public void fillData(final Address data) {
		tvName.setText(data.name);
		tvPhone.setText(data.phone);
		// The four parts are joined with no separator, and a null part becomes the text "null"
		// through string concatenation.
		tvAddr.setText(data.province + data.city + data.district + data.street);
		cbDefault.setChecked(data.isDefault);

		// Listeners are rebuilt on every bind because a recycled row must act on its new address,
		// not the one captured earlier.
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callBack.onDel(data.id);
			}
		});

		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callBack.onEdit(data);
			}
		});
		
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				callBack.onItemClick(data);
				
			}
		});

	}

	/**
	 * Delete receives only the id, while edit and item selection receive the whole address.
	 */
	public interface AddressCallBack {
		//删除
		void onDel(String id);
		
		//选择条目
		void onItemClick(Address address);

		//编辑
		void onEdit(Address address);
	}

}
