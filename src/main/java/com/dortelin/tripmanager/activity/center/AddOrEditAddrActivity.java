/*
 * Lets the user enter a consignee name, phone, street and a province/city/district choice, and
 * posts them either as a new address or as a change to an existing one. The area tree for the
 * picker dialog comes from SharedPreferences when cached; otherwise it is fetched with postData,
 * nested into a tree on a pool thread by assembleArray, and cached for later visits. initViews
 * also prefills the form from an optional "addr" Address extra, whose id switches addAddr to the
 * modify URL. onResponse gets both replies, told apart by the what codes ADD and
 * REMOTE_GET_AREAS_SUCC.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.Address;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.AreaPickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑地址
 */

public class AddOrEditAddrActivity extends BaseActivity implements AreaPickerDialog.OnSelectedListener {

    /**
     * Request codes for postData; the two must differ so that onResponse can tell the save reply
     * from the area-list reply.
     */
    private static final int ADD = 0;
    private static final int REMOTE_GET_AREAS_SUCC = 0x001;

    public static final String AREA_KEY_IN_SP = "area_json_array";

    private TextView tvAddr;    //省市区

    private EditText etName;    //姓名
    private EditText etPhone;   //电话
    private EditText etDetail;  //详细地址

    private CheckBox cbDefault; //是否默认

    private AreaPickerDialog areaPickerDialog;  //地区选择器
    /**
     * Stays null when the screen opens without an "addr" extra; addAddr sends the modify request
     * only when this is non-empty.
     */
    private String id;  //修改地址时 地址的id

    /**
     * Nested tree built by assembleArray: root areas, each holding its cities under "childs", and
     * each city holding its districts under "childs"; set only once complete.
     */
    private volatile JSONArray areaArray;    //省市区 数组数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        spUtils = SPUtils.getInstance(this);
        initAction(R.drawable.ic_confirm);
        tvAddr = (TextView) findViewById(R.id.tv_addr);

        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetail = (EditText) findViewById(R.id.et_detail);

        cbDefault = (CheckBox) findViewById(R.id.cb_default);

        String areaJson = spUtils.getString(AREA_KEY_IN_SP,"");

        // An empty cache means the area list has never been built, so it is fetched and assembled
        // in onResponse; later launches parse the cached string instead.
        if (TextUtils.isEmpty(areaJson)){
            params.clear();
            showProgressDialog();
            postData(getString(R.string.get_all_areas), params, REMOTE_GET_AREAS_SUCC);
        }else {
            try {
                areaArray = new JSONArray(areaJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When there is no "addr" extra the cast yields null, so reading address.name throws and
        // is caught here; the form stays empty and id stays null, which is what puts the screen in
        // add mode.
        try {   //有地址数据则填充信息
            Address address = (Address) getIntent().getSerializableExtra("addr");
            etName.setText(address.name);
            etPhone.setText(address.phone);
            etDetail.setText(address.street);
            // Joined with single spaces in the same format onSelected uses, because addAddr splits
            // this text on spaces.
            tvAddr.setText(address.province + " " + address.city + " " + address.district);
            cbDefault.setChecked(address.isDefault);
            id = address.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_addr:  //地区选择
                // The picker is built once, at the first tap after areaArray is complete, and the
                // same dialog is reused afterwards.
                if (areaPickerDialog == null && areaArray != null){
                    areaPickerDialog = new AreaPickerDialog(this,areaArray);
                    areaPickerDialog.setSelectedListener(this);
                }
                if (areaPickerDialog != null)
                    areaPickerDialog.show();
                break;
            case R.id.imb_back:
                onBackPressed();
                break;
            case R.id.imb_action:   //保存地址
                addAddr();
                break;
        }
    }

    /**
     * Checks the fields in order (name, street, phone, area) and stops at the first empty one with
     * a toast, so at most one message is shown per tap.
     */
    private void addAddr(){
        String url = getString(R.string.uc_add_address);
        String name = etName.getText().toString();
        String detail = etDetail.getText().toString();
        String phone = etPhone.getText().toString();
        String addr = tvAddr.getText().toString();
        boolean isDefault = cbDefault.isChecked();

        if (TextUtils.isEmpty(name)){
            Utils.showToast("请输入收货人姓名",Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(detail)){
            Utils.showToast("请输入详细地址",Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(phone)){
            Utils.showToast("请输入电话号码",Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(addr)){
            Utils.showToast("请选择省市区",Toast.LENGTH_SHORT);
            return;
        }
        params.clear();
        try {
            // For "广东 广州 天河" the three parts become province, city and district. With fewer parts,
            // indexing the missing part throws and is ignored, so "广东 广州" sends province and city
            // but no district.
            String[] addrs = addr.split(" ");
            params.put("province",addrs[0]);
            params.put("city",addrs[1]);
            params.put("district",addrs[2]);
        } catch (Exception ignored) {
        }
        params.put("street",detail);
        params.put("phone",phone);
        params.put("consignee",name);
        params.put("token",spUtils.getVal("token",""));

        // The default flag is sent as "1" or "0".
        params.put("def",String.valueOf(isDefault ? 1 : 0));

        if (!TextUtils.isEmpty(id)){   //修改地址
            params.put("id",id);
            url = getString(R.string.uc_modify_address);
        }
        showProgressDialog("请求中..");
        postData(url, params, ADD);
    }

    //网络请求回调
    @Override
    public void onResponse(int what, final HttpResult httpResult) {
        super.onResponse(what, httpResult);

        if (httpResult != null) {
            switch (what) {
                case ADD:
                    dismissDialog();
                    Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                    // Only a successful save returns RESULT_OK, which is what makes
                    // AddressManageActivity reload its list; on failure the screen stays open with
                    // the server message shown.
                    if (httpResult.status){
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case REMOTE_GET_AREAS_SUCC:
                    dismissDialog();
                    Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);

                    // The JSON parse and the tree building run on a pool thread; a failure there
                    // is only printed and leaves nothing new in the cache.
                    if (httpResult.status) {    //省市区转成层叠列表格式 存入SP
                        ThreadManager.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONArray array = new JSONArray(httpResult.data);
                                    assembleArray(array);
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Turns a flat list whose entries point to their parent by "parentId" into three levels:
     * entries with parentId "0" are roots, entries whose parentId matches a root's id are its
     * children, and so on once more. For {id 1, parentId 0}, {id 2, parentId 1}, {id 3, parentId
     * 2} the result is [{id 1, childs:[{id 2, childs:[{id 3}]}]}]. Every level scans the whole
     * list, and third-level entries get no "childs" key.
     */
    private void assembleArray(JSONArray array) throws Exception{
        JSONArray areas = new JSONArray();

        for (int i = 0; i < array.length(); i++) {    //第一层
            JSONObject object = array.optJSONObject(i);
            if (object.optString("parentId").equals("0")){
                JSONArray childArray = new JSONArray();
                for (int j = 0; j < array.length(); j++) {    //第二层
                    JSONObject child = array.optJSONObject(j);
                    JSONArray grandchildArray = new JSONArray();
                    if (child.optString("parentId").equals(object.optString("id"))){
                        for (int k = 0; k < array.length(); k++) {    //第三层
                            JSONObject grandchild = array.optJSONObject(k);
                            if (grandchild.optString("parentId").equals(child.optString("id"))){
                                grandchildArray.put(grandchild);
                            }
                        }
                        // A second-level entry with no districts still gets an empty "childs"
                        // array.
                        child.put("childs",grandchildArray);
                        childArray.put(child);
                    }
                }
                object.put("childs",childArray);
                areas.put(object);
            }
        }
        areaArray = areas;
        // Stored under the same key initViews reads, so the next launch skips the network request.
        spUtils.putString(AREA_KEY_IN_SP,areaArray.toString());
    }

    //返回回调
    @Override
    public void onBackPressed() {
        // Reports cancel so the calling list does not reload.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public String getMyTitle() {
        return "添加地址";
    }

    @Override
    public void onSelected(String province, String city, String area) {
        tvAddr.setText(province + " " + city + " " + area);
    }
}
