/*
 * Wraps an inflated alert layout in a dialog that closes on back or on a touch outside. The layout
 * has a title, a message, an OK button and an optional cancel button with its divider. Callers
 * fill these views through the setters before showing the dialog. The one-argument button setters
 * only dismiss on click.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 自定义对话框
 */
public class MyAlertDialog extends Dialog {
    private View rootView;
    private TextView tvTitle, tvMessage, tvOk, tvCancel;
    private View vLine;

    public MyAlertDialog(Context context) {
        super(context, R.style.MyAlertDialog);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        rootView = Utils.inflate(R.layout.dialog_alert);
        vLine = rootView.findViewById(R.id.v_line);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
        tvOk = (TextView) rootView.findViewById(R.id.tv_ok);
        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);


        // Keeps the content at least 170 dp wide and 120 dp tall, whatever the text.
        rootView.setMinimumHeight(Utils.dip2px(120));
        rootView.setMinimumWidth(Utils.dip2px(170));

        setContentView(rootView);
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence) and
     * writes to the layout's title view, not the window title.
     */
    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }

    /**
     * The given listener is the whole click behaviour, so it must dismiss the dialog itself if
     * that is wanted.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        tvOk.setText(text);
        tvOk.setOnClickListener(listener);
    }

    public void setPositiveButton(String text) {
        tvOk.setText(text);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlertDialog.this.dismiss();
            }
        });
    }

    /**
     * Makes the divider and cancel view visible; without a call to either negative setter they
     * keep the visibility the layout gives them.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        vLine.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText(text);
        tvCancel.setOnClickListener(listener);
    }

    public void setNegativeButton(String text) {
        vLine.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText(text);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlertDialog.this.dismiss();
            }
        });
    }

}
