/*
 * Shows a paged list of shop comments under a header giving the total count. onCreate builds a
 * vertical layout with the header TextView above the inflated recycler layout, wires the recycler
 * and triggers a refresh. requestData posts the token and current page tagged COMMENT_LIST.
 * onResponse turns the reply's content array into CommentBean items, updates the header and passes
 * the items to fillData, which creates the adapter on the first reply and refreshes it afterwards.
 */
package com.dortelin.tripmanager.activity.center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.ViewGroup;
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

public class GoodsCommentActivity extends BaseActivity{


    /**
     * Tag passed to postData and matched in onResponse, so the comment list reply is told apart
     * from any other request.
     */
    private static final int COMMENT_LIST = 0;
    private XRecyclerView xRecyclerView;

    private TourismCommentAdapter adapter;
    /**
     * Header with the total count; it starts at zero and is rewritten on every successful reply.
     */
    private TextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(this);
        textView.setBackgroundColor(Color.parseColor("#ffffff"));
        int padding = Utils.dip2px(10f);
        textView.setPadding(padding,padding,padding,padding);
        textView.setTextColor(Utils.getColor(R.color.textcolor_normal));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);
        textView.setText("共0条评论");
        linearLayout.addView(textView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The recycler layout goes below the header and holds R.id.recyclerview, so it must be in
        // the content view before initViews looks it up.
        linearLayout.addView(inflate(R.layout.layout_recyclerview));
        setContentView(linearLayout);
        initViews();
        // Needs xRecyclerView, which initViews has just set; calling it earlier would reach a null
        // field.
        xRecyclerView.refresh();
    }

    @Override
    public void initViews() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView,new LinearLayoutManager(this), Utils.dip2px(10));
    }

    @Override
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token",spUtils.getVal("token",""));
        params.put("page",String.valueOf(getPage()));
        postData(getString(R.string.shop_comment_list),params,COMMENT_LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case COMMENT_LIST:
                // Both indicators are stopped before the status check, so a failed request does
                // not leave the list showing a refresh or load-more spinner.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        JSONObject object = new JSONObject(httpResult.data);
                        JSONArray array = object.optJSONArray("content");
                        List<CommentBean> commentBeen = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            commentBeen.add(CommentBean.getBean(array.optJSONObject(i)));
                        }
                        // Uses the server's totalElements rather than the size of this page: if
                        // the reply holds 10 items and totalElements is 25, the header reads 25. A
                        // missing field gives 0.
                        textView.setText("共"+object.optInt("totalElements")+"条评论");
                        fillData(commentBeen);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData(List<CommentBean> commentBeen) {
        if (adapter == null) {
            adapter = new TourismCommentAdapter(this,commentBeen);
            xRecyclerView.setAdapter(adapter);
        } else {
            // Later replies reuse the adapter, passing whether the current page is non-zero
            // together with the new items.
            adapter.refresh(getPage()!=0,commentBeen);
        }
    }
}
