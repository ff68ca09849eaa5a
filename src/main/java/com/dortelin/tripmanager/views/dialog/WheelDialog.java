/*
 * Shows a full-width picker sheet at the bottom of the screen built around a WheelView whose items
 * come from the adapter given to the constructor. Commit reports the wheel's current index to the
 * optional OnSelectedListener and dismisses, while cancel only dismisses.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelDialog extends Dialog implements View.OnClickListener{

    private OnSelectedListener listener;
    /**
     * Can be set at any time before commit, because onClick reads the field when the click
     * happens.
     */
    public void setSelectedListener(OnSelectedListener onSelectedListener){
        this.listener=onSelectedListener;
    }

    private WheelView wheelView;

    public WheelDialog(@NonNull Context context, AbstractWheelAdapter adapter) {
        super(context, R.style.MyAlertDialog);
        View rootView = Utils.inflate(R.layout.dialog_wheelview);
        wheelView=(WheelView)rootView.findViewById(R.id.wv);
        rootView.findViewById(R.id.tv_commit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        initWheelView(wheelView);
        wheelView.setCurrentItem(0);
        wheelView.setViewAdapter(adapter);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.getDisplay().getWidth(),
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_commit:
                if(listener!=null){
                    // Reports the index the wheel shows at commit time, not an item, so callers
                    // map it back through their own adapter data. With no listener set, commit
                    // still dismisses.
                    listener.onSelected(wheelView.getCurrentItem());
                }
                dismiss();
                break;
        }
    }
    private void initWheelView(WheelView wv) {
        // Shows five rows at once. The three shadow colours step from opaque white through
        // half-transparent to fully transparent white.
        wv.setVisibleItems(5);
        wv.setWheelBackground(R.drawable.common_wheel_bg_holo);
        wv.setWheelForeground(R.drawable.common_wheel_val_holo);
        wv.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
    }


    public interface OnSelectedListener{
        void onSelected(int curIndex);
    }
}
