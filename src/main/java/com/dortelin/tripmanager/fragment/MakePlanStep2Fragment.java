/*
 * Shows the second step of a trip plan: one row per traveller, fetched from the server on every
 * resume. Tourists the server returns get a row with their name and "已上传". The remaining rows, up
 * to the intent's "nums" extra, are numbered placeholders. Any row opens
 * IDCardQualificationActivity for a result, and an OK result triggers a refetch. The OK button
 * shows a non-cancelable notice, built once, whose button finishes the host activity with
 * RESULT_OK. When every traveller is already uploaded, that button is clicked automatically.
 */
package com.dortelin.tripmanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.tourism.IDCardQualificationActivity;
import com.dortelin.tripmanager.bean.DictionaryBean;
import com.dortelin.tripmanager.bean.DictionaryBeanDao;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.IDCardBean;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 生成行程第二步
 */
public class MakePlanStep2Fragment extends BaseFragment {

    /**
     * Request code for the tourist list, matched in onResponse.
     */
    private static final int TOURISTS = 0;
    /**
     * Request code for the ID card screen. An OK result with this code reloads the list.
     */
    private static final int REQUEST_ID_QUALIFICATION = 10010;
    private View rootView;
    private LinearLayout llTourists;
    private Button btnOk;
    private MyAlertDialog alertDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached. The OK button is enabled up front, unlike step one, which
        // waits for input.
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_make_plan_step2);
            btnOk = (Button) rootView.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(this);
            setButtonStatus(btnOk, true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the rows whenever the fragment comes back into view.
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        showProgressDialog(false);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", getSpUtils().getVal("token", ""));
        hashMap.put("planId", getActivity().getIntent().getExtras().getString("id"));
        postData(getString(R.string.tour_get_tourists), hashMap, TOURISTS);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case TOURISTS:
                dismissDialog();
                // On a failed status or a JSON error the existing rows are left unchanged, but the
                // dialog is still closed.
                if (httpResult.status) {
                    try {
                        // httpResult.data is parsed as a JSON array, and each element becomes an
                        // IDCardBean.
                        JSONArray jsonArray = new JSONArray(httpResult.data);
                        List<IDCardBean> list = new ArrayList<IDCardBean>();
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

    private void initViews(List<IDCardBean> list) {
        llTourists = (LinearLayout) rootView.findViewById(R.id.ll_tourists);
        // Rows are rebuilt from scratch on each response, so repeated fetches don't stack
        // duplicates.
        llTourists.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 1-pixel top margin leaves a thin gap between rows.
        lp.topMargin = 1;
        // Expects the "nums" extra to be a decimal string, as commit in step one stores it.
        int nums = Integer.parseInt(getActivity().getIntent().getExtras().getString("nums"));

        // num carries on from the uploaded rows. With 2 uploaded out of 4, for example, the
        // placeholders read 3号 and 4号.
        int num = 1;
        for (int i = 0; i < list.size(); i++) {
            View view = inflate(R.layout.item_auth_tourist);
            TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
            TextView tvAuth = (TextView) view.findViewById(R.id.tv_auth_status);
            tvAuth.setText("已上传");
            tvNo.setText(list.get(i).name);
            llTourists.addView(view, lp);
            final IDCardBean bean = list.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), IDCardQualificationActivity.class);
                    intent.putExtra("id", getActivity().getIntent().getExtras().getString("id"));
                    // Uploaded rows pass their bean to the ID card screen. Placeholder rows pass
                    // only the plan id.
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, REQUEST_ID_QUALIFICATION);
                }
            });
            num++;
        }
        // If more tourists come back than nums, the bound is zero or negative and no placeholders
        // are added.
        for (int i = 0; i < nums - list.size(); i++) {
            View view = inflate(R.layout.item_auth_tourist);
            TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
            TextView tvAuth = (TextView) view.findViewById(R.id.tv_auth_status);
            tvAuth.setText("未上传");
            tvNo.setText(num + "号游客身份认证");
            llTourists.addView(view, lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), IDCardQualificationActivity.class);
                    intent.putExtra("id", getActivity().getIntent().getExtras().getString("id"));
                    startActivityForResult(intent, REQUEST_ID_QUALIFICATION);
                }
            });
            num++;
        }
        // 所有证件都提交了，直接提交
        if (list.size() == nums) {
            // Only an exact count match clicks the button. Since this runs after every fetch, the
            // same cached dialog may be shown again.
            btnOk.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the ID card screen triggers a refetch. Cancelled returns
        // leave the rows as they are.
        if (requestCode == REQUEST_ID_QUALIFICATION && resultCode == Activity.RESULT_OK) {
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // The dialog is built once. Its message is the label of the first sub_plan_msg
                // dictionary row, or a fixed text when there is none.
                if (alertDialog == null) {
                    alertDialog = new MyAlertDialog(getActivity());
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("提示");
                    List<DictionaryBean> list = MyApplication.getDaoSession().getDictionaryBeanDao()
                            .queryBuilder()
                            .where(DictionaryBeanDao.Properties.Type.eq("sub_plan_msg"))
                            .list();
                    if (list.size() > 0) {
                        DictionaryBean dictionaryBean = list.get(0);
                        alertDialog.setMessage(dictionaryBean.getLabel());
                    } else {
                        alertDialog.setMessage("请耐心等待，稍后将会有客服人员跟您电话沟通");
                    }
                    alertDialog.setPositiveButton("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Because the dialog is non-cancelable, this button is its only way
                            // out. It hands RESULT_OK back to whoever started the activity.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
                }
                alertDialog.show();
                break;
            default:
                break;

        }
    }

}
