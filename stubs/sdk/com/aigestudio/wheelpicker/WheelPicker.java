// Working replacement for WheelPicker (com.aigestudio): a vertical wheel of strings; drag or tap to select one.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven rows are shown with the selected one in the middle. When curved, rows fade the further
 * they are from the middle.
 */
public class WheelPicker extends View {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    /**
     * The row count is fixed at seven in this stub, whereas the library's WheelPicker lets callers
     * change it with setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List<String> data = new ArrayList<>();
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int itemSpace;
    private boolean curtain;
    private int curtainColor = Color.argb(16, 0, 0, 0);
    private boolean curved;
    private int selected;
    private float offset;
    private float lastY;
    private float downY;
    private boolean dragging;
    private OnWheelChangeListener listener;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows these strings; the selection moves back into range if the list got shorter. */
    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (VISIBLE_ITEMS * itemHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        if (curtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float middle = selected - offset / itemHeight;
        for (int i = 0; i < data.size(); i++) {
            float distance = i - middle;
            if (Math.abs(distance) > VISIBLE_ITEMS / 2 + 1) {
                continue;
            }
            paint.setColor(Math.abs(distance) < 0.5f ? selectedItemTextColor : itemTextColor);
            // Curving here only fades the rows by their distance from the middle, unlike the
            // library, which tilts the rows in 3D as if on a drum.
            if (curved) {
                float fade = 1 - Math.abs(distance) / (VISIBLE_ITEMS / 2 + 1);
                paint.setAlpha((int) (255 * Math.max(0.2f, fade)));
            }
            float baseline = centerY + distance * itemHeight - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (listener != null) {
                        listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                    }
                }
                if (dragging) {
                    // Keep the middle between the first and the last item.
                    float max = selected * itemHeight;
                    float min = (selected - data.size() + 1) * itemHeight;
                    offset = Math.max(min, Math.min(max, offset + event.getY() - lastY));
                    lastY = event.getY();
                    if (listener != null) {
                        listener.onWheelScrolled((int) offset);
                    }
                    invalidate();
                }
                return true;
            // On release the wheel jumps straight to the nearest row, with no fling or settling
            // animation. The library instead flings and animates the scroll, and it also reports a
            // scrolling state that this stub never sends.
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    target = Math.round(selected - offset / itemHeight);
                } else {
                    target = selected + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                finishScroll(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishScroll(selected);
                return true;
        }
        return true;
    }

    private void finishScroll(int target) {
        target = Math.max(0, Math.min(data.size() - 1, target));
        boolean changed = target != selected;
        selected = target;
        offset = 0;
        invalidate();
        if (listener != null) {
            if (changed) {
                listener.onWheelSelected(selected);
            }
            if (dragging) {
                listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
        dragging = false;
    }
}
