/*
 * Check-in screen for one sight on a trip. It shows the sight passed in the bean extra, and the
 * sign button posts a check-in for the trip item id. sign builds the request, and onResponse
 * closes the screen with RESULT_OK once the server accepts it. A rejected check-in keeps the
 * screen open for another try.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.PlanCityBean;
import com.dortelin.tripmanager.utils.Utils;

import java.util.HashMap;

/**
 * 景点签到: extras bean (行程项的景点) 和 id (行程项); 以当前位置签到, 没有定位时以景点位置签到
 */
public class SignActivity extends BaseActivity {

    /**
     * Request id handed to postData and matched again in onResponse.
     */
    private static final int SIGN = 0;
    private PlanCityBean.PlanItemBean.TourBean tourBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_sign);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The bean extra is read here; the fields shown below and the fallback coordinates in sign
        // all come from it.
        tourBean = (PlanCityBean.PlanItemBean.TourBean) getIntent().getSerializableExtra("bean");
        ((TextView) findViewById(R.id.tv_spot)).setText(tourBean.title);
        ((TextView) findViewById(R.id.tv_city)).setText(tourBean.city);
        ImageLoader.getInstance().displayImage(tourBean.image, (ImageView) findViewById(R.id.iv_cover), MyApplication.getOptions());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sign:
                sign();
                break;
        }
    }

    private void sign() {
        // Starts from the sight's own coordinates, so a position is sent even without a location
        // fix.
        double lat = tourBean.lat;
        double lon = tourBean.lon;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the last cached network fix is read and no new location request is made, so the
            // result can be stale or null.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        showProgressDialog("签到中");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        params.put("itemId", getIntent().getStringExtra("id"));
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        postData(getString(R.string.tour_spot_sign), params, SIGN);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case SIGN:
                // The dialog is closed and the server's message is shown whether or not the
                // check-in succeeded.
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "景点签到";
    }
}
