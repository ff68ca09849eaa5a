/*
 * Shows a full-width payment sheet at the bottom of the screen with the amount, the saving, and
 * two tappable rows that act as a radio pair for choosing a pay type. The constructor inflates the
 * layout and wires the rows and the pay button to onClick. setAmount fills in the texts. Pay
 * dismisses the sheet and passes the chosen type string to PayCallback.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

public class PayDialog extends Dialog implements View.OnClickListener {

    public interface PayCallback {
        /**
         * Receives "wx" when rbWechat is checked and "alipay" in every other case, including when
         * neither button is checked.
         */
        void onOKClick(String type);
    }

    private View rootView;
    private TextView tvAmount, tvAmountSave;

    private View rlAlipay;

    private View rlWechat;

    private Button btnPay;
    private RadioButton rbWechat;
    private RadioButton rbAlipay;

    private PayCallback callback;

    public PayDialog(Context context, PayCallback callback) {
        super(context, R.style.MyAlertDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.callback = callback;

        rootView = Utils.inflate(R.layout.dialog_pay);

        tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        tvAmountSave = (TextView) rootView.findViewById(R.id.tv_amount_save);

        rlAlipay = rootView.findViewById(R.id.rl_alipay);
        rlWechat = rootView.findViewById(R.id.rl_wechat);

        btnPay = (Button) rootView.findViewById(R.id.btn_pay);
        rbWechat = (RadioButton) rootView.findViewById(R.id.rb_wechat);
        rbAlipay = (RadioButton) rootView.findViewById(R.id.rb_alipay);

        // Clicks are taken on the whole rows, and onClick sets both radio buttons explicitly so
        // that only one stays checked.
        rlAlipay.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        // The width comes from Utils.getDisplay(), so the sheet spans the display, and the height
        // wraps the content.
        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.getDisplay().getWidth(),
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    public void setAmount(String amount, String save) {
        // The values are inserted as given, for example setAmount("88", "12") shows ￥88 and
        // （已省￥12）.
        tvAmountSave.setText("（已省￥" + save + "）");
        tvAmount.setText("￥" + amount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alipay:
                rbAlipay.setChecked(true);
                rbWechat.setChecked(false);
                break;
            case R.id.rl_wechat:
                rbAlipay.setChecked(false);
                rbWechat.setChecked(true);
                break;
            case R.id.btn_pay:
                // Without a callback, pay neither dismisses nor reports anything. The sheet then
                // closes only by back press or an outside touch.
                if (callback != null) {
                    dismiss();
                    callback.onOKClick(rbWechat.isChecked() ? "wx" : "alipay");
                }
                break;
        }
    }
}
