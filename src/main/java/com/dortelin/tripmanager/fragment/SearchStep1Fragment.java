/*
 * Shows the locally stored search history as a four-column grid, and opening an entry starts a
 * goods search on that keyword. The history is one comma-separated string in shared preferences,
 * so a refresh reads it at once with no network call. Tapping an entry opens GoodsListActivity
 * with the keyword and finishes the host activity.
 */
package com.dortelin.tripmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.activity.mall.GoodsListActivity;
import com.dortelin.tripmanager.adapter.recycler.HotSearchAdapter;
import com.dortelin.tripmanager.adapter.recycler.RecyclerBaseAdapter;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * 描述 搜索第一步 搜索历史
 */

public class SearchStep1Fragment extends BaseFragment implements RecyclerBaseAdapter.OnItemClickListener {

    private XRecyclerView xRecyclerView;
    private HotSearchAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The recycler view is built in code once and returned again whenever the fragment's view
        // is recreated; loading more is turned off because the whole history comes in one read.
        if(null == xRecyclerView){
            xRecyclerView = new XRecyclerView(getContext());
            int padding = Utils.dip2px(16);
            xRecyclerView.setPadding(padding, padding, padding, padding);
            xRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
            initRecyclerView(xRecyclerView, gridLayoutManager, 0);
            xRecyclerView.setLoadingMoreEnabled(false);
        }
        // A reload starts only when nothing has been shown yet, so an existing non-empty history
        // is not reread.
        if(null == adapter || adapter.getItemCount() == 0){
            xRecyclerView.refresh();
        }

        return xRecyclerView;
    }

    @Override
    public void requestData() {
        // The read below is synchronous, so the refresh indicator is stopped right away.
        xRecyclerView.refreshComplete();

        String history = getSpUtils().getString(SPUtils.SEARCH_HISTORY, "");
        // Empty history leaves any current adapter untouched; a stored "a,b" is split into ["a",
        // "b"].
        if(!TextUtils.isEmpty(history)){
            List<String> list = Arrays.asList(history.split(","));
            fillData(list);
        }
    }

    private void fillData(List<String> list){
        if(null == adapter){
            adapter = new HotSearchAdapter(getContext(), list, this);
            xRecyclerView.setAdapter(adapter);
        } else {
            // Passes false every time, since the whole history is reloaded rather than paged.
            adapter.refresh(false, list);
        }
    }

    @Override
    public void onItemClick(int pos) {
        String key = adapter.getDataAt(pos);
        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
        intent.putExtra("keys", key);
        intent.putExtra("type", "category");
        startActivity(intent);

        // Closes the search screen after launching the results, so Back does not return to it.
        getActivity().finish();
    }
}
