/*
 * Lists point records of one type, given to newInstance, from the uc_point_record endpoint, with
 * paging handled by BaseFragment's refresh and load-more. Each page is fetched in full and then
 * filtered on the client by comparing each record's type with this fragment's type.
 */
package com.dortelin.tripmanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.adapter.recycler.IntegralAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.IntegralBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralFragment extends BaseFragment {

    private XRecyclerView xRecyclerView;
    private IntegralAdapter adapter;
    private String type;
    /**
     * The only request code used here; onResponse handles no other.
     */
    private static final int LIST = 0;

    public static IntegralFragment newInstance(String type) {
        IntegralFragment fragment = new IntegralFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.layout_recyclerview, null);
            initViews();
        }
        // A cached view that already has records is shown without reloading.
        if (adapter == null || adapter.getItemCount() == 0)
            xRecyclerView.refresh();
        return rootView;
    }

    private void initViews() {
        type = getArguments().getString("type");
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        // The item decoration height is the raw value 1, not converted from dip.
        initRecyclerView(xRecyclerView, new LinearLayoutManager(getContext()), 1);
    }

    @Override
    public void requestData() {
        // super starts the reload spinner, which the base onResponse stops when the reply arrives.
        super.requestData();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getSpUtils().getVal("token", ""));
        params.put("page", String.valueOf(getPage()));
        // page is present and size is not, so postData adds size=20 before sending.
        postData(getString(R.string.uc_point_record), params, LIST);
    }

    @Override
    public void onResponse(int what, HttpResult data) {
        super.onResponse(what, data);
        switch (what) {
            case LIST:
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (data.status) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.data);
                        List<IntegralBean> list = new ArrayList<>();
                        JSONArray content = jsonObject.optJSONArray("content");
                        // Only records of this fragment's type are shown
                        for (int i = 0; i < content.length(); i++) {
                            IntegralBean bean = IntegralBean.getIntegral(content.optJSONObject(i));
                            // Because filtering happens after paging, a page of 20 records may
                            // yield fewer rows for this type, or none.
                            if (bean.type.equals(type)) list.add(bean);
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData(List<IntegralBean> list) {
        if (adapter == null) {
            adapter = new IntegralAdapter(getActivity(), list);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The flag is true for any page after 0, so the adapter can tell a load-more from a
            // refresh.
            adapter.refresh(getPage() != 0, list);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
    }
}
