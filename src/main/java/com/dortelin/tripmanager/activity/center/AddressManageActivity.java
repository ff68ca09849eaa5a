/*
 * Shows the user's saved addresses in a pull-to-refresh list, lets the user delete or edit each
 * one through AddressHolder callbacks, and opens AddOrEditAddrActivity to add a new one. Both add
 * and edit are started with the ADD request code, so an OK result from either reloads the list.
 * When started with "is_chosen" true, tapping an address returns it to the caller as the "address"
 * extra and closes the screen. List and delete replies both arrive in onResponse, told apart by
 * LIST and DEL.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.AddressAdapter;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.holder.AddressHolder;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 地址管理
 */
public class AddressManageActivity extends BaseActivity implements AddressHolder.AddressCallBack {
    /**
     * Used as the request code for startActivityForResult, not as a postData what code.
     */
    private static final int ADD = 0x2712;
    private static final int LIST = 0x00;
    private static final int DEL = 0x01;

    private AddressAdapter adapter;
    private XRecyclerView xRecyclerView;
    private SPUtils spUtils;

    private HashMap<String, String> params;

    /**
     * Read from the launching intent; only when true does tapping an item finish with a result.
     */
    private boolean isChosen = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The intent is required to carry extras: getExtras() is dereferenced directly, so a
        // launch with no extras fails here.
        isChosen = getIntent().getExtras().getBoolean("is_chosen");

        spUtils = SPUtils.getInstance(this);

        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), Utils.dip2px(10));

        initAction(R.drawable.ic_add);
        // Starts the first load; its reply arrives in onResponse under LIST.
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        // The request map is created lazily and shared with onDel, which may have created it
        // first.
        if (params == null){
            params = new HashMap<>();
        }
        params.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.uc_addr_list), params, LIST);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case LIST:
                // Both loading states are closed before the result is checked, so the spinner
                // stops even when the request fails.
                xRecyclerView.loadMoreComplete();
                xRecyclerView.refreshComplete();
                if (httpResult != null && httpResult.status){
                    try {
                        JSONArray array = new JSONArray(httpResult.data);
                        List<Address> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each JSON object in the data array becomes one Address through
                            // Address.getAddress.
                            list.add(Address.getAddress(array.optJSONObject(i)));
                        }
                        fillData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DEL:
                dismissDialog();
                if (httpResult == null){
                    break;
                }
                Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                if (httpResult.status){
                    // A successful delete reloads the whole list instead of removing the row
                    // locally.
                    xRecyclerView.refresh();
                }
                break;
        }
    }

    private void fillData(List<Address> list){
        // The first result creates and attaches the adapter; later results go to refresh with
        // false, where FundActivity passes getPage() != 0.
        if (adapter == null){
            adapter = new AddressAdapter(this,list,this);
            xRecyclerView.setAdapter(adapter);
        }else {
            adapter.refresh(false,list);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.imb_action:
                startActivityForResult(new Intent(this,AddOrEditAddrActivity.class),ADD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ADD:
                if (resultCode == RESULT_OK){
                    xRecyclerView.refresh();
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "地址管理";
    }

    @Override
    public void onDel(String id) {
        if (params == null){
            params = new HashMap<>();
        }
        params.put("token", spUtils.getVal("token", ""));
        // The server identifies the address to delete by "addressId".
        params.put("addressId", id);
        showProgressDialog("删除地址..");
        postData(getString(R.string.uc_del_address), params, DEL);
    }

    @Override
    public void onEdit(Address address) {
        Intent intent = new Intent(Utils.getContext(),AddOrEditAddrActivity.class);
        // Passed under "addr", the key AddOrEditAddrActivity reads to prefill its form and to send
        // a modify request.
        intent.putExtra("addr",address);
        startActivityForResult(intent,ADD);
    }

    @Override
    public void onItemClick(Address address) {
        if (isChosen){
            Intent data = new Intent();
            data.putExtra("address",address);
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
