/*
 * Footer for the adapter library's load-more feature, pointing it at layout cj, with view h7 for
 * loading and h6 for failure.
 */
package com.elvaren.quickly.ins.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.elvaren.elf.pro.R;

public class LoadMoreFooter extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.cj;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.h7;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.h6;
    }

    @Override
    protected int getLoadEndViewId() {
        // No view for the end state; isLoadEndGone returning true keeps it hidden.
        return 0;
    }

    @Override
    public boolean isLoadEndGone() {
        return true;
    }
}
