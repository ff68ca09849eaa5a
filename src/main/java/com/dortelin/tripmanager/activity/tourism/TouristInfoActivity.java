/*
 * Shows the tourists attached to the plan passed in the "id" extra, with each one's ID review
 * status. The list is fetched again on every onResume and when the qualification screen returns
 * RESULT_OK, and each response rebuilds all rows. Tapping a row opens IDCardQualificationActivity
 * for that tourist, read-only once the tourist is approved. The OK button shows a notice dialog,
 * and confirming it finishes this screen with RESULT_OK.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.DictionaryBean;
import com.dortelin.tripmanager.bean.DictionaryBeanDao;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.IDCardBean;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TouristInfoActivity extends BaseActivity {

    private LinearLayout llTourists;
    private Button btnOk;
    private MyAlertDialog alertDialog;
    /**
     * Request code for IDCardQualificationActivity; TOURISTS tags the list request in onResponse.
     */
    private static final int REQUEST_ID_QUALIFICATION=10010;
    private static final int TOURISTS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourist_info);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        btnOk= (Button) findViewById(R.id.btn_ok);
    }
    @Override
    public String getMyTitle() {
        return "游客身份验证信息";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume keeps the statuses current each time the screen comes back into
        // view.
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        showProgressDialog();
        HashMap<String, String> params=new HashMap<>();
        params.put("token",spUtils.getVal("token",""));
        // The plan id comes from the launching intent's extras and is also forwarded to the
        // qualification screen.
        params.put("planId",getIntent().getExtras().getString("id"));
        postData(getString(R.string.tour_get_tourists),params,TOURISTS);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case TOURISTS:
                // The progress dialog is dismissed before the status check, so a failed request
                // clears it too.
                dismissDialog();
                if (httpResult.status){
                    try {
                        JSONArray jsonArray=new JSONArray(httpResult.data);
                        List<IDCardBean> list=new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(IDCardBean.getBean(jsonArray.optJSONObject(i)));
                        }

                        initViews(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /**
     * This overload is separate from the no-argument initViews(). It clears the container on every
     * call, so a new fetch replaces the rows instead of adding more below them.
     */
    private void initViews(List<IDCardBean> list){
        llTourists= (LinearLayout) findViewById(R.id.ll_tourists);
        llTourists.removeAllViews();
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 1 px top margin leaves a thin gap between rows.
        params.topMargin=1;
        for (int i = 0; i < list.size(); i++) {
            final IDCardBean bean=list.get(i);
            View view=inflate(R.layout.item_tourist_info);
            TextView tvNo= (TextView) view.findViewById(R.id.tv_no);
            TextView tvAuthStatus= (TextView) view.findViewById(R.id.tv_auth_status);
            TextView tvRefuseReason= (TextView) view.findViewById(R.id.tv_refuse_reason);
            tvNo.setText(list.get(i).name);
            llTourists.addView(view,params);
            // Four statuses each get a label and a colour, and only NOTPASS shows the refusal
            // remarks; any other status keeps the item layout's defaults.
            if (bean.status== IDCardBean.Status.AUDIT){
                tvAuthStatus.setTextColor(Utils.getColor(R.color.textcolor_normal));
                tvAuthStatus.setText("审核中");
                tvRefuseReason.setVisibility(View.GONE);
            }else if (bean.status== IDCardBean.Status.NORMAL){
                tvAuthStatus.setTextColor(Utils.getColor(R.color.colorPrimary));
                tvAuthStatus.setText("审核通过");
                tvRefuseReason.setVisibility(View.GONE);
            }else if (bean.status== IDCardBean.Status.NOTPASS){
                tvAuthStatus.setTextColor(Utils.getColor(R.color.money_red));
                tvAuthStatus.setText("审核被拒");
                tvRefuseReason.setText(bean.remarks);
                tvRefuseReason.setVisibility(View.VISIBLE);
            }else if (bean.status== IDCardBean.Status.DELETE){
                tvAuthStatus.setTextColor(Utils.getColor(R.color.money_red));
                tvAuthStatus.setText("已删除");
                tvRefuseReason.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TouristInfoActivity.this, IDCardQualificationActivity.class);
                    intent.putExtra("id",getIntent().getExtras().getString("id"));
                    intent.putExtra("bean",bean);
                    // Approved tourists open in browse mode; all others open for editing.
                    intent.putExtra("is_browse_mode", bean.status== IDCardBean.Status.NORMAL);
                    // A RESULT_OK from this screen makes onActivityResult fetch the list again.
                    startActivityForResult(intent,REQUEST_ID_QUALIFICATION);
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ID_QUALIFICATION:
                if (resultCode == RESULT_OK) {
                    requestData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_ok:
                // The dialog is built only once, so its message is fixed on the first tap. It uses
                // the label of the first dictionary row of type "sub_plan_msg", or the built-in
                // text when no such row exists.
                if (alertDialog==null){
                    alertDialog=new MyAlertDialog(this);
                    alertDialog.setTitle("提示");
                    List<DictionaryBean> list = MyApplication.getDaoSession().getDictionaryBeanDao().queryBuilder().where(DictionaryBeanDao.Properties.Type.eq("sub_plan_msg")).list();
                    if (list.size()>0) {
                        final DictionaryBean bean = list.get(0);
                        alertDialog.setMessage(bean.getLabel());
                    }else {
                        alertDialog.setMessage("请耐心等待，稍后将会有客服人员跟您电话沟通");
                    }
                    alertDialog.setPositiveButton("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming reports RESULT_OK to the caller and closes this screen.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                alertDialog.show();
                break;
        }
    }
}
