package com.dortelin.tripmanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortelin.tripmanager.R;

/**
 * 手机验证第一步: 显示要验证的手机号 (宿主 intent 的 mobile), 下一步 btn_next 由宿主 AuthMobileActivity 处理
 */
public class AuthMobileStep1Fragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_auth_mobile_step1);
            TextView tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
            String phone = getActivity().getIntent().getStringExtra("mobile");
            if (phone != null && phone.length() == 11) {
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
            }
            tvPhone.setText("当前手机号：" + phone);
        }
        return rootView;
    }
}
