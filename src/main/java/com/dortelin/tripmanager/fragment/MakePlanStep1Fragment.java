/*
 * Collects the first step of a trip plan (start date, number of days, number of travellers, budget
 * and tour type) and pre-fills it from the PlanOrderBean passed in the activity's intent under
 * "bean". Each picker writes display text into its TextView and the raw value into that view's
 * tag. commit() reads the tags for days, nums and type, plus the date text and budget, and posts
 * them with the intent's "id" and the stored token. One TextWatcher on all five fields enables the
 * next button only when every field has text. A successful submit reply clicks the host activity's
 * imb_action view.
 */
package com.dortelin.tripmanager.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.adapter.wheel.StringWheelAdapter;
import com.dortelin.tripmanager.bean.DictionaryBean;
import com.dortelin.tripmanager.bean.DictionaryBeanDao;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanOrderBean;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.WheelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 生成行程第一步
 */
public class MakePlanStep1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to postData and matched in onResponse to recognise the submit reply.
     */
    private static final int COMMIT = 0;
    private View rootView;
    private TextView tvDate;
    private TextView tvDays;
    private TextView tvNums;
    private TextView tvTypes;
    private EditText etMoney;
    private Button btnNext;
    private Calendar calendar;
    private WheelDialog daysDialog;
    private List<String> days;
    private WheelDialog numDialog;
    private List<String> nums;
    private List<String> types;
    private List<DictionaryBean> dictionaryBeanList;
    private WheelDialog typeDialog;
    private DatePickerDialog datePicker;

    @Nullable
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. As a result, initViews and the
        // pre-fill run only once per fragment instance, and the cached dialogs stay bound to the
        // same widgets.
        if (rootView == null)
        {
            rootView = inflate(R.layout.fragment_make_plan_step1);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvDays = (TextView) rootView.findViewById(R.id.tv_days);
        tvNums = (TextView) rootView.findViewById(R.id.tv_num);
        tvTypes = (TextView) rootView.findViewById(R.id.tv_types);
        etMoney = (EditText) rootView.findViewById(R.id.et_money);
        btnNext = (Button) rootView.findViewById(R.id.btn_next);

        days = new ArrayList<>();
        nums = new ArrayList<>();
        // Both wheels offer the values 1 to 29, because the loop stops before 30.
        for (int i = 1; i < 30; i++) {
            days.add(String.valueOf(i));
            nums.add(String.valueOf(i));
        }
        types = new ArrayList<>();

        // Tour types come from local dictionary rows of type tourism_type. dictionaryBeanList and
        // types share one index, and the type wheel relies on this to map a picked label back to
        // its value.
        dictionaryBeanList = MyApplication.getDaoSession().getDictionaryBeanDao().queryBuilder().where(DictionaryBeanDao.Properties.Type.eq("tourism_type")).list();
        for (DictionaryBean dictionaryBean : dictionaryBeanList) {
            types.add(dictionaryBean.getLabel());
        }

        tvDays.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvNums.setOnClickListener(this);
        tvTypes.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Listeners are attached before the pre-fill below, so those setText calls already run the
        // watcher. A fully saved plan can therefore enable the next button without any user input.
        tvDays.addTextChangedListener(watcher);
        tvDate.addTextChangedListener(watcher);
        tvTypes.addTextChangedListener(watcher);
        etMoney.addTextChangedListener(watcher);
        tvNums.addTextChangedListener(watcher);

        // 回显数据
        PlanOrderBean planOrderBean = (PlanOrderBean) getActivity().getIntent().getExtras().get("bean");
        // This local days shadows the field of the same name inside initViews. The tag holds the
        // bare number, e.g. "3", while the text shows "3天".
        String days = planOrderBean.days;
        if (!TextUtils.isEmpty(days)) {
            tvDays.setTag(days);
            tvDays.setText(days+"天");
        }
        // The date view gets no tag, so commit sends whatever text it shows. The picker writes
        // that text in yyyy-MM-dd form.
        tvDate.setText(planOrderBean.startDay);
        String nums = planOrderBean.nums;
        if (!TextUtils.isEmpty(nums)) {
            tvNums.setText(nums+"人");
            tvNums.setTag(nums);
        }
        etMoney.setText(planOrderBean.bugdet);
        String tourType = planOrderBean.tourType;
        if (!TextUtils.isEmpty(tourType)) {
            // The saved tourType is a dictionary value, so it is looked up by type and value to
            // show its label. If no row matches, the type field stays empty and its tag stays
            // unset.
            QueryBuilder<DictionaryBean> queryBuilder = MyApplication.getDaoSession().getDictionaryBeanDao().queryBuilder();
            queryBuilder.where(DictionaryBeanDao.Properties.Type.eq("tourism_type"), DictionaryBeanDao.Properties.Value.eq(planOrderBean.tourType));
            List<DictionaryBean> list = queryBuilder.list();
            if (list.size()>0) {
                DictionaryBean dictionaryBean = list.get(0);
                tvTypes.setText(dictionaryBean.getLabel());
                tvTypes.setTag(dictionaryBean.getValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_days:
                // Each wheel dialog is built on the first tap and reused afterwards, keeping the
                // same adapter and listener.
                if (daysDialog == null) {
                    daysDialog = new WheelDialog(getActivity(), new StringWheelAdapter(getActivity(), days));
                    daysDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position) {
                            // position indexes the same list the adapter shows. The tag keeps the
                            // number for commit, and the text adds a unit.
                            tvDays.setTag(days.get(position));
                            tvDays.setText(days.get(position)+"天");
                        }
                    });
                }
                daysDialog.show();
                break;
            case R.id.tv_date:
                // The calendar is created once, so the picker's initial date is fixed at the first
                // tap. The picker is cached too, so it keeps the last date the user set.
                if (calendar == null)
                    calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. For example,
                            // monthOfYear 0 and dayOfMonth 5 give month "01" and day "05".
                            tvDate.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                        }
                    }, year, month, day);
                }
                datePicker.show();
                break;
            case R.id.btn_next:
                commit();
                break;
            case R.id.tv_types:
                if (typeDialog == null) {
                    typeDialog = new WheelDialog(getActivity(), new StringWheelAdapter(getActivity(), types));
                    typeDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position) {
                            // 保存 type的值到底层
                            tvTypes.setTag(dictionaryBeanList.get(position).getValue());
                            // 显示 type的名称
                            tvTypes.setText(types.get(position));
                        }
                    });
                }
                typeDialog.show();
                break;
            case R.id.tv_num:
                if (numDialog == null) {
                    numDialog = new WheelDialog(getActivity(), new StringWheelAdapter(getActivity(), nums));
                    numDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position) {
                            // The picked count is placed in the activity intent under "nums" as an
                            // Integer.
                            getActivity().getIntent().putExtra("nums", Integer.parseInt(nums.get(position)));
                            tvNums.setTag(nums.get(position));
                            tvNums.setText(nums.get(position)+"人");
                        }
                    });
                }
                numDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads tags for days, nums and type, and text for date and budget. A field that was never
     * picked or pre-filled leaves its tag null, and that null goes into the map. The progress
     * dialog shown here is closed in onResponse.
     */
    private void commit() {
        String num = (String) tvNums.getTag();
        // This replaces the "nums" extra with the tag string, the form MakePlanStep2Fragment reads
        // with getString.
        getActivity().getIntent().putExtra("nums", num);

        showProgressDialog();
        String days = (String) tvDays.getTag();
        String startDayString = tvDate.getText().toString();
        String budget = etMoney.getText().toString();
        String type = (String) tvTypes.getTag();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", getActivity().getIntent().getExtras().getString("id"));
        hashMap.put("token", getSpUtils().getVal("token", ""));
        hashMap.put("days", days);
        hashMap.put("startDayString", startDayString);
        hashMap.put("nums", num);
        hashMap.put("budget", budget);
        hashMap.put("tourType", type);
        // The reply arrives in onResponse with what equal to COMMIT.
        postData(getString(R.string.tour_plan_submit), hashMap, COMMIT);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case COMMIT:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                // The dialog is closed and the server message shown whatever the status. Only a
                // successful submit clicks imb_action in the host activity.
                if (httpResult.status) {
                    getActivity().findViewById(R.id.imb_action).performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A single watcher is shared by all five fields. Whichever field changed, it rechecks the
     * displayed text of every one.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String date = tvDate.getText().toString();
            String days = tvDays.getText().toString();
            String nums = tvNums.getText().toString();
            String money = etMoney.getText().toString();
            String types = tvTypes.getText().toString();
            // All five must be non-empty. Because text is checked rather than tags, pre-filled
            // values count even without a picker choice.
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(days)
                    && !TextUtils.isEmpty(nums) && !TextUtils.isEmpty(money)
                    && !TextUtils.isEmpty(types)) {
                setButtonStatus(btnNext, true);
            } else {
                setButtonStatus(btnNext, false);
            }
        }
    };
}
