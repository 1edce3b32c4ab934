/*
 * Forwards every scroll state change and scroll offset to an OnPageChangedListener, and reports
 * the snapped page once scrolling settles on a new one. The SnapHelper picks the child that counts
 * as the current page, and that child's adapter position is compared with the last position
 * reported.
 */
package com.elvaren.quickly.ins.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class PlacardScrollListener extends RecyclerView.OnScrollListener {
    private SnapHelper snapHelper;
    private OnPageChangedListener listener;
    /**
     * Starts at -1, so the first settle reports even when it lands on page 0.
     */
    private int lastPosition = -1;

    public PlacardScrollListener(SnapHelper snapHelper, OnPageChangedListener listener) {
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(lm);
        // With no snap view, for example in an empty list, the position falls back to 0.
        int currentPosition = 0;
        if (snapView != null) {
            currentPosition = lm.getPosition(snapView);
        }
        if (listener != null) {
            listener.onStateChange(recyclerView, newState);

            // onSnapped fires once per new page after scrolling
            // settles, not on repeated idles at the same page, and lastPosition only advances
            // while a listener is set.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition != currentPosition) {
                lastPosition = currentPosition;
                listener.onSnapped(currentPosition);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (listener != null) listener.onScrollChange(recyclerView, dx, dy);
    }

    public interface OnPageChangedListener {
        void onStateChange(RecyclerView recyclerView, int newState);
        void onScrollChange(RecyclerView recyclerView, int dx, int dy);
        void onSnapped(int position);
    }
}
