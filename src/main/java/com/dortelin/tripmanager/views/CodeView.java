/*
 * Builds a row of five single-digit numeric boxes split by thin grey dividers, and creates them
 * only after the first layout pass so each box can be as tall as a fifth of the measured width. A
 * shared TextWatcher moves focus to the next box after each digit. Once every box holds a digit,
 * it toasts the joined code and hands it to the InputListener. Focus changes store the active box
 * in currentIndex, read from each box's tag, so tapping a box and typing in it update the same
 * index.
 */
package com.dortelin.tripmanager.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 5位code输入框
 */

public class CodeView extends LinearLayout implements View.OnFocusChangeListener {
    /**
     * Filled inside the posted layout runnable, so it stays empty until then; before that,
     * isFinished, getText and clear see no boxes.
     */
    private List<EditText> editTextList;
    private static final int codeCount = 5;
    /**
     * Position of the focused box, 0 to codeCount - 1; set from the box's tag on focus and
     * advanced by the watcher.
     */
    private int currentIndex;
    private InputListener listener;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The tag is the Integer set when the box was created, equal to its position in
        // editTextList.
        currentIndex = (int) v.getTag();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //全部输入完成则回调，否则下一个请求焦点
            if (isFinished()) {
                // Checked before the advance branch, so the fifth digit fires the callback instead
                // of moving focus; a later edit that leaves all five filled, e.g. "12345" changed
                // to "12845", fires it again.
                Utils.showToast(getText(), Toast.LENGTH_SHORT);
                if (listener != null) {
                    listener.onLastOneInputed(getText());
                }
            } else if (s.length() == 1 && currentIndex != editTextList.size() - 1  ) {
                // Only a box that has just received its one digit moves focus on; emptying a box
                // leaves focus where it is, and the last box (index 4) never advances.
                currentIndex++;
                EditText nextEdittext = editTextList.get(currentIndex);
                nextEdittext.requestFocus();
            }
        }
    };

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setBackgroundColor(Color.WHITE);
        editTextList = new ArrayList<>();

        post(new Runnable() {
            @Override
            public void run() {
                // The post waits until the view is measured; e.g. a 500 px wide view gives 100 px,
                // used as the height of every box and divider, while boxes take zero width with
                // weight 1 and share what the 1 px dividers leave.
                int itemWidth = getMeasuredWidth() / codeCount;

                LayoutParams params = new LayoutParams(
                        0, itemWidth, 1.0f); //EditText layout params
                LayoutParams lineParam = new LayoutParams(
                        1, itemWidth); //line layout params

                for (int i = 0; i < codeCount; i++) {
                    EditText editText = new EditText(getContext());
                    // The watcher is attached before the empty setText below, so it fires on an
                    // empty box and neither of its branches acts.
                    editText.addTextChangedListener(watcher);
                    editTextList.add(editText);
                    editText.setText("");
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Limiting each box to one character is what lets the watcher's length-of-one
                    // check mean "a digit was just typed".
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                    editText.setMaxLines(1);
                    editText.setBackgroundColor(Color.WHITE);
                    editText.setTextColor(Utils.getColor(R.color.textcolor_strong));
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    editText.setGravity(Gravity.CENTER);
                    addView(editText, params);

                    // Dividers go only between boxes, giving four for five boxes.
                    if (i != codeCount - 1) {
                        View line = new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#ebebeb"));
                        addView(line, lineParam);
                    }

                    // Tag and focus listener are set before the first box requests focus, so that
                    // request reaches onFocusChange with a readable tag and sets currentIndex to
                    // 0.
                    editText.setTag(i);
                    editText.setOnFocusChangeListener(CodeView.this);
                }
                editTextList.get(0).requestFocus();
            }
        });

    }

    /**
     * True only when every box holds text; with no boxes created yet the loop is skipped and it
     * returns true.
     */
    private boolean isFinished() {
        for (EditText editText : editTextList) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the boxes in order; empty boxes add nothing, so a partial entry gives a shorter
     * string.
     */
    public String getText() {
        StringBuffer result = new StringBuffer();
        for (EditText editText : editTextList) {
            result.append(editText.getText().toString());
        }
        return result.toString();
    }

    /**
     * Each setText("") also runs the watcher, but empty text neither completes the code nor moves
     * focus, and currentIndex keeps its old value.
     */
    public void clear() {
        for (EditText editText : editTextList) {
            editText.setText("");
        }
    }

    /**
     * Receives the joined string each time a change leaves all five boxes filled.
     */
    public interface InputListener {
        void onLastOneInputed(String code);
    }
}
