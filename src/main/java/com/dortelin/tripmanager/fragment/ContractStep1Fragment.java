/*
 * Shows a fixed step-one layout whose three sections are sized from the screen height once, when
 * the view is first inflated. The inflated view is cached, so later onCreateView calls return it
 * unchanged.
 */
package com.dortelin.tripmanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

public class ContractStep1Fragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflate(R.layout.fragment_contract_step1);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        v01 = rootView.findViewById(R.id.ll_01);
        v02 = rootView.findViewById(R.id.ll_02);
        v03 = rootView.findViewById(R.id.ll_03);
        // Integer division of the display height: on a 1920-pixel screen the three sections get
        // 640, 960 and 640 pixels.
        v01.getLayoutParams().height = Utils.getDisplay().getHeight() / 3;
        v02.getLayoutParams().height = Utils.getDisplay().getHeight() / 2;
        v03.getLayoutParams().height = Utils.getDisplay().getHeight() / 3;
    }

    /**
     * This private field hides the inherited public rootView, so the base class's rootView stays
     * null for this fragment.
     */
    private View rootView;
    private View v01, v02, v03;
}
