// Stand-in for PullRefreshLayout: wraps one list; pulling it down past a threshold calls onRefresh and shows a spinner.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {
    private final ProgressBar spinner;
    private final int spinnerSize;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spinnerSize = (int) (40 * density);
        threshold = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(spinnerSize, spinnerSize));
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Every style shows the same spinner. */
    public void setRefreshStyle(int style) {
    }

    /** Shows or hides the spinner; onRefresh is called only for a pull. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The list and spinner jump straight to the new offset here, while the library animates
        // them to and from the refresh position.
        offset(refreshing ? threshold : 0);
    }

    private void offset(float y) {
        View target = target();
        if (target != null) target.setTranslationY(y);
        spinner.setVisibility(y > 0 ? VISIBLE : GONE);
        spinner.setTranslationY((y - spinnerSize) / 2);
        spinner.setAlpha(Math.min(1f, y / threshold));
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != spinner) return getChildAt(i);
        return null;
    }

    private boolean canPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    /** Follows a pull; returns whether one is under way. */
    private boolean track(MotionEvent e) {
        float dy = e.getY() - startY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                    startY += touchSlop;
                    dy -= touchSlop;
                }
                if (dragging) offset(Math.min(Math.max(dy, 0) / 2, threshold * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                if (e.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= threshold) {
                    setRefreshing(true);
                    // Called as soon as the finger lifts, while the library calls onRefresh only
                    // after the list has animated to the refresh position.
                    if (listener != null) listener.onRefresh();
                } else {
                    offset(0);
                }
                return true;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return canPull() && track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!canPull()) return false;
        track(e);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        int top = getPaddingTop();
        if (target != null) target.layout(getPaddingLeft(), top, getPaddingLeft() + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        int x = (getWidth() - spinnerSize) / 2;
        spinner.layout(x, top, x + spinnerSize, top + spinnerSize);
    }
}
