/*
 * Grid of all categories, either tourism or shop, chosen by the boolean "isTourism" extra. One
 * request with no parameters goes to the matching endpoint. The JSON array reply becomes Category
 * beans shown through CompleteCategoryAdapter. Tapping a cell opens SceneryListActivity or
 * GoodsListActivity with that category's name as "title" and its id as "id".
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.mall.GoodsListActivity;
import com.dortelin.tripmanager.adapter.list.CompleteCategoryAdapter;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.bean.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryActivity extends BaseActivity {

    private static final int CATES=0;
    private GridView gvCates;
    private CompleteCategoryAdapter adapter;
    /**
     * Read once in initViews and reused by the click handler, so the request endpoint and the
     * target screen always match.
     */
    private boolean isTourism;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        gvCates = (GridView) findViewById(R.id.gv_cats);
        showProgressDialog();
        // getBoolean returns false when the key is absent, so a caller that omits the flag gets
        // shop categories and GoodsListActivity.
        isTourism = getIntent().getExtras().getBoolean("isTourism");
        if(isTourism){
            postData(getString(R.string.tour_more_category),null,CATES);
        }else{
            postData(getString(R.string.shop_category_more),null,CATES);
        }
        gvCates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter exists only after a successful reply; before that the grid has no
                // cells, so this never runs early.
                Category category = adapter.getItem(i);
                Intent intent = new Intent(CategoryActivity.this,isTourism?SceneryListActivity.class:GoodsListActivity.class);
                intent.putExtra("title",category.name);
                intent.putExtra("id",category.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case CATES:
                dismissDialog();
                if(httpResult.status){
                    try {
                        // The reply data must be a top-level JSON array; a parse error is printed
                        // and the grid stays empty.
                        JSONArray array=new JSONArray(httpResult.data);
                        List<Category> list=new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            list.add(Category.getBean(array.optJSONObject(i)));
                        }
                        fillCats(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void fillCats(List<Category> list){
        // The first reply creates and sets the adapter; any later reply goes to refresh(false,
        // list) on the same adapter.
        if(adapter==null){
            adapter=new CompleteCategoryAdapter(this,list);
            gvCates.setAdapter(adapter);
        }else{
            adapter.refresh(false,list);
        }
    }

    @Override
    public String getMyTitle() {
        return "分类";
    }
}
