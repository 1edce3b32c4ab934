package com.elvaren.quickly.ins.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Spacing for a two-column staggered grid: the horizontal spacing on the outer edges and, halved
 * on each side, between the columns; the vertical spacing below each cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontal;
    private int vertical;

    public GridSpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        boolean left = params.isFullSpan() || params.getSpanIndex() == 0;
        boolean right = params.isFullSpan() || params.getSpanIndex() == 1;
        outRect.left = left ? horizontal : horizontal / 2;
        outRect.right = right ? horizontal : horizontal / 2;
        outRect.bottom = vertical;
    }
}
