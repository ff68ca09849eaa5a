// Working replacement for android-wheel's WheelView (kankan): a vertical wheel showing the adapter's rows around the current item; drag or tap a row to turn it.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * The current item is the middle one of the visible rows. A drag turns the wheel one item per
 * row height moved; a tap on another row turns it to that row. Scrolling listeners hear of both.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private Drawable centerDrawable;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean scrolling;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem);
        }

        @Override
        public void onInvalidated() {
            setCurrentItem(currentItem);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Kept within the adapter's items (0 while there are none). */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        // An index past either end is clamped to the first or last item, whereas android-wheel's
        // setCurrentItem ignores an out-of-range index on a wheel that is not cyclic.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        showItems();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** Drawn over the current item's row. */
    public void setWheelForeground(int resource) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    /** Shades above and below the current item, from the edge (start) towards the middle (end). */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** One row per visible place; places before the first or after the last item hold an invisible row. */
    private void showItems() {
        // Every call removes all rows and asks the adapter for new ones with a null convertView,
        // so rows are never reused, while android-wheel recycles its item views.
        removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            if (i >= 0 && i < count) {
                addView(viewAdapter.getItem(i, null, this));
            } else {
                View filler = viewAdapter.getItem(0, null, this);
                filler.setVisibility(INVISIBLE);
                addView(filler);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View center = getChildAt(visibleItems / 2);
        if (center == null) {
            return;
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), center.getTop());
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, center.getBottom(), getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center.getTop(), getWidth(), center.getBottom());
            centerDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        int itemHeight = getChildAt(0).getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    notifyScrollingStarted();
                }
                if (scrolling && itemHeight > 0) {
                    // The wheel jumps a whole item each time the finger passes one row height,
                    // with none of the fling or settling animation that android-wheel has;
                    // dragging down lowers currentItem.
                    int steps = (int) ((event.getY() - lastY) / itemHeight);
                    if (steps != 0) {
                        lastY += steps * itemHeight;
                        setCurrentItem(currentItem - steps);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    notifyScrollingFinished();
                } else {
                    turnToTappedRow(event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    notifyScrollingFinished();
                }
                break;
        }
        return true;
    }

    private void turnToTappedRow(float y) {
        for (int row = 0; row < getChildCount(); row++) {
            View child = getChildAt(row);
            if (y >= child.getTop() && y < child.getBottom()) {
                int target = currentItem + row - visibleItems / 2;
                if (target != currentItem && target >= 0 && target < itemsCount()) {
                    notifyScrollingStarted();
                    setCurrentItem(target);
                    notifyScrollingFinished();
                }
                return;
            }
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
