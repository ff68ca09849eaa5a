/*
 * Shows an action sheet at the bottom of the screen that lists string choices as buttons with thin
 * dividers, plus a cancel button. setItems rebuilds the list on each call. Tapping an item reports
 * its index and text to the listener, if one is set, and then dismisses, while cancel only
 * dismisses.
 */
package com.dortelin.tripmanager.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

public class SingleChoiceDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position, String item);
    }
    private View rootView;

    private Button btnCancel;

    private LinearLayout llItems;

    private OnItemClickListener onItemClickListener;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.MyAlertDialog);

        rootView = Utils.inflate(R.layout.dialog_singlechoice);

        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        llItems = (LinearLayout) rootView.findViewById(R.id.ll_items);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        setContentView(rootView);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 设置选项列表
     */
    public void setItems(final String[] items) {
        // A single LayoutParams object, full width and 1dp high, is shared by every divider added
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(1));
        // Clearing first makes repeated calls replace the items instead of appending to them.
        llItems.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            Button button = new Button(getContext());
            button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setText(items[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The click handler reads this index back, so each button maps to items[pos] of the
            // array passed to this call.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();
                    if(onItemClickListener != null) {
                        // The listener runs before dismiss, and a tap with no listener set still
                        // closes the dialog.
                        onItemClickListener.onItemClick(pos, items[pos]);
                    }
                    dismiss();
                }
            });
            llItems.addView(button);
            View line = new View(getContext());
            // Divider colour is black at alpha 22 out of 255, which gives a faint line.
            line.setBackgroundColor(Color.argb(22, 0, 0, 0));
            llItems.addView(line, params);
        }
        // Each item is followed by a divider, so the last child is a divider and is dropped: 3
        // items make 6 views, trimmed to 5. An empty array adds nothing and skips the removal.
        if(llItems.getChildCount() > 0) {
            llItems.removeViewAt(llItems.getChildCount() - 1);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
