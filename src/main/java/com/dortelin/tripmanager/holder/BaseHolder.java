/*
 * Base for the app's list row holders: the constructor finds the child views through initViews and
 * tags the row with its holder, and fillData then binds one item of type T.
 */
package com.dortelin.tripmanager.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder{
	
	private View rootView;

	public BaseHolder(View itemView) {
		super(itemView);
		this.rootView = itemView;
		// Runs before the subclass constructor body, so subclass fields set here must not have
		// initializers, which would run afterwards and overwrite them.
		initViews(itemView);
		// The tag lets code holding only the row view get its holder back with getTag.
		itemView.setTag(this);
	}

	public abstract void initViews(View itemView);

	public abstract void fillData(T data);
	
	public View getRootView() {
		return rootView;
	}
}
