/*
 * Lists the user's comments page by page from the user_comment_list endpoint, with a header above
 * the list showing the total the server reports. onCreate builds the layout in code: a vertical
 * LinearLayout holds the header TextView and, below it, the inflated recycler layout. refresh in
 * initViews triggers loading, and requestData sends the token and the page number. onResponse
 * parses the "content" array into CommentBean items, updates the header from totalElements and
 * passes the items to fillData. fillData creates the adapter once and refreshes it afterwards.
 */
package com.dortelin.tripmanager.activity.center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.TourismCommentAdapter;
import com.dortelin.tripmanager.bean.CommentBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismCommentActivity extends BaseActivity {

    private static final int LIST = 0;

    private XRecyclerView xRecyclerView;
    private TourismCommentAdapter adapter;
    /**
     * Header label for the total comment count. It starts at 0 and is rewritten after each
     * successful page.
     */
    private TextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(this);
        textView.setBackgroundColor(Color.parseColor("#ffffff"));
        int padding = Utils.dip2px(10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Utils.getColor(R.color.textcolor_normal));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setText("共0条评论");
        // The header matches the parent width and wraps its height. The recycler layout is then
        // added below it.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(inflate(R.layout.layout_recyclerview));
        setContentView(linearLayout);
        initViews();
    }

    @Override
    public void initViews() {
        // findViewById can find the recycler view because setContentView has already run in
        // onCreate.
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(10));
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        // The base requestData runs before this screen builds its own request.
        super.requestData();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        params.put("page", String.valueOf(getPage()));
        postData(getString(R.string.user_comment_list), params, LIST);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case LIST:
                // Both indicators stop whatever the status, so a failed load still ends the
                // refresh or load-more animation.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (result.status) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data);
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        List<CommentBean> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataList.add(CommentBean.getBean(jsonArray.optJSONObject(i)));
                        }
                        // totalElements counts all comments, not just this page, and optInt gives
                        // 0 when the field is absent. A reply with totalElements 25 shows 共25条评论
                        // even if only ten items arrived.
                        textView.setText("共" + jsonObject.optInt("totalElements") + "条评论");
                        fillData(dataList);
                    } catch (JSONException e) {
                        // An unparseable body is logged, and the header and list keep their
                        // previous contents.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData(List<CommentBean> list) {
        if (adapter == null) {
            adapter = new TourismCommentAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            // Page 0 passes false and later pages pass true, so the adapter can tell a refresh
            // from an appended page.
            adapter.refresh(getPage() != 0, list);
        }
    }
}
