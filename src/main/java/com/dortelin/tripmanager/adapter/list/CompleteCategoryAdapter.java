/*
 * Grid adapter for the full category list. The base adapter counts items and reuses cells, and
 * this class supplies the category cell layout and a holder that shows each name and icon.
 */
package com.dortelin.tripmanager.adapter.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.holder.BaseHolder;
import com.dortelin.tripmanager.utils.Utils;

import java.util.List;

/**
 * 全部分类的网格: 每格一个图标和分类名
 */
public class CompleteCategoryAdapter extends ListBaseAdapter<Category> {

    /**
     * The same list object the base adapter counts, so it must stay this instance or the grid
     * stops seeing changes.
     */
    private List<Category> categories;

    public CompleteCategoryAdapter(Context context, List<Category> data) {
        super(context, data);
        this.categories = data;
    }

    /**
     * append 为 true 时追加到原有分类后, 否则替换
     */
    public void refresh(boolean append, List<Category> list) {
        // 基类与这里共用同一个列表, 就地修改后通知刷新
        if (!append) {
            // Clearing first makes a non-append refresh show only the new list. For example, 8 old
            // items plus 4 new gives 4, while append gives 12.
            categories.clear();
        }
        categories.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getRootView() {
        return Utils.inflate(R.layout.item_home_category);
    }

    @Override
    public BaseHolder<Category> getHolder(View rootView) {
        return new CategoryHolder(rootView);
    }

    static class CategoryHolder extends BaseHolder<Category> {
        private TextView tvCat;
        private ImageView ivIcon;

        CategoryHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View itemView) {
            tvCat = (TextView) itemView.findViewById(R.id.tv_cat);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }

        @Override
        public void fillData(Category data) {
            tvCat.setText(data.name);
            // The icon loads asynchronously with the app's shared display options.
            ImageLoader.getInstance().displayImage(data.image, ivIcon, MyApplication.getOptions());
        }
    }
}
