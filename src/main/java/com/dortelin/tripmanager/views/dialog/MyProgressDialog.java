/*
 * Shows a 100 dp square status dialog with a spinner or an icon above a line of text, driven by
 * three state constants. Each setState call runs its view changes through Utils.runOnUIThread and
 * shows the dialog if it is hidden. For the error and success states it also schedules dismiss one
 * second later. The two-argument form sets the same views but uses the caller's text instead of
 * the built-in labels for loading, failed and success.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

/**
 * 提示对话框
 */
public class MyProgressDialog extends Dialog {
    /**
     * State codes for setState; any other value changes neither the icon nor the spinner, yet
     * still shows the dialog and dismisses it after one second.
     */
    public static final int STATE_PROGRESSING = 1;
    public static final int STATE_ERR = 2;
    public static final int STATE_SUCCESS = 3;

    private View rootView;
    private TextView textView;
    private ProgressBar progressBar;
    private ImageView imageView;

    public void setState(final int state){
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_PROGRESSING:
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        textView.setText("加载中");
                        break;
                    case STATE_ERR:
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.close);
                        textView.setText("加载失败");
                        break;
                    case STATE_SUCCESS:
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.clean_success);
                        textView.setText("加载成功");
                        break;
                }

                // The views are set before showing, so the dialog opens already in the requested
                // state.
                if (!isShowing()) {
                    show();
                }
                // Progressing stays until a later call; every other value closes the dialog after
                // 1000 ms, and a progressing call made within that second does not cancel the
                // pending dismiss.
                if (state!=STATE_PROGRESSING) {
                    Utils.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 1000);
                }
            }
        });

    }

    public void setState(final int state,final String text){
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_PROGRESSING:
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case STATE_ERR:
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.close);
                        break;
                    case STATE_SUCCESS:
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.clean_success);
                        break;
                }
                // The text is set for every state, including codes the switch does not match.
                textView.setText(text);
                if (!isShowing()) {
                    show();
                }
                if (state!=STATE_PROGRESSING) {
                    Utils.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 1000);
                }
            }
        });

    }

    public MyProgressDialog(Context context) {
        super(context, R.style.MyAlertDialog);

        rootView = Utils.inflate(R.layout.dialog_progress);
        textView = (TextView) rootView.findViewById(R.id.tv_alert);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        imageView = (ImageView) rootView.findViewById(R.id.iv_icon);

        // The content is fixed at 100 dp by 100 dp, whatever the length of the text.
        setContentView(rootView, new LinearLayoutCompat.LayoutParams(Utils.dip2px(100), Utils.dip2px(100)));
    }
}
