/*
 * A custom-route request form: the user picks a number of days and a start date and enters a head
 * count, then submits. The day wheel and the date picker are created lazily on first tap and
 * reused, so later taps reopen them with the previous choice. `commit` validates the three fields
 * and posts them; once they are accepted, `onResponse` moves on to `AuthTouristActivity`.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.wheel.StringWheelAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.WheelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制路线
 */
public class CustomActivity extends BaseActivity {

    /**
     * Request code that `onResponse` matches for the plan submission reply.
     */
    private static final int NEXT = 0;
    private TextView tvDate;
    private DatePickerDialog datePicker;
    /**
     * Created on the first date tap and used only to seed the picker's initial date; it is not
     * updated afterwards.
     */
    private Calendar calendar;
    private TextView tvDays;
    private WheelDialog daysDialog;
    private EditText etPersonNum;
    /**
     * Wheel entries "0" through "29"; the selected entry is shown with "天" appended.
     */
    private List<String> days;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDays = (TextView) findViewById(R.id.tv_days);
        etPersonNum = (EditText) findViewById(R.id.et_person_num);
        days = new ArrayList<>();
        // Index i holds the string of i, so a wheel position equals the day count it displays.
        for (int i = 0; i < 30; i++) {
            days.add(String.valueOf(i));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_days:
                if (daysDialog == null) {
                    daysDialog = new WheelDialog(this, new StringWheelAdapter(this, days));
                    daysDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int pos) {
                            tvDays.setText(days.get(pos) + "天");
                        }
                    });
                }
                daysDialog.show();
                break;
            case R.id.tv_date:
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (datePicker == null) {
                    // Built once with today's date; because the same dialog is reused, the year,
                    // month and day read above only matter on the first tap.
                    datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // `monthOfYear` is zero-based, hence +1; month 0 and day 5
                                    // format as "01" and "05". The same string becomes both the
                                    // dialog title and the field text.
                                    datePicker.setTitle(String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth));
                                    tvDate.setText(String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth));
                                }
                            }, year, month, day);
                }
                datePicker.show();
                break;
            case R.id.btn_next:
                commit();
                break;
        }
    }

    private void commit() {
        // This local shadows the `days` field and holds the displayed text, suffix included; for
        // example "7天" is sent as is.
        String days = tvDays.getText().toString();
        String startTime = tvDate.getText().toString();
        String nums = etPersonNum.getText().toString();
        if (TextUtils.isEmpty(days)) {
            Utils.showToast("请选择天数", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(startTime)) {
            Utils.showToast("请选择预约时间", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(nums)) {
            Utils.showToast("请输入人数", Toast.LENGTH_SHORT);
        } else {
            showProgressDialog();
            // The `params` field from the base class is reused, so it is cleared first to drop
            // keys left from an earlier call.
            params.clear();
            params.put("token", spUtils.getVal("token", ""));
            params.put("days", days);
            params.put("startDayString", startTime);
            params.put("nums", nums);
            postData(getString(R.string.tour_plan_submit), params, NEXT);
        }
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case NEXT:
                dismissDialog();
                // `AuthTouristActivity` is started only when the plan was submitted; a failed status
                // shows the server's message instead.
                Intent intent = new Intent(this, AuthTouristActivity.class);
                try {
                    // Hands on the submitted plan's id, which the tourist and signature screens read.
                    intent.putExtra("id", result.status ? new JSONObject(result.data).optString("id") : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result.status) {
                    startActivity(intent);
                } else {
                    Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "定制路线";
    }

}
