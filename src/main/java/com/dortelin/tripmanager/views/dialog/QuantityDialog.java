/*
 * Shows a bottom sheet around a QuantityView. setCount preloads the number, and OK dismisses the
 * sheet and passes the view's current number to QuantityCallback.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.QuantityView;

public class QuantityDialog extends Dialog implements View.OnClickListener {

    public interface QuantityCallback {
        void onOKClick(int count);
    }

    private View rootView;

    private QuantityView quantityView;

    private QuantityCallback callback;

    public QuantityDialog(Context context, QuantityCallback callback) {
        super(context, R.style.MyAlertDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.callback = callback;

        rootView = Utils.inflate(R.layout.dialog_quantity);

        quantityView = (QuantityView) rootView.findViewById(R.id.quantity_view);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.getDisplay().getWidth(),
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only presets the view. The number the user ends up with is read back from quantityView on OK
     * and is not kept in this class.
     */
    public void setCount(int count) {
        quantityView.setNum(count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // With no callback, OK does nothing, not even dismiss. Back press and outside
                // touches, both enabled above, still close the sheet.
                if (callback != null) {
                    dismiss();
                    int count = quantityView.getNum();
                    callback.onOKClick(count);
                }
                break;
        }
    }
}
