package com.elvaren.quickly.ins.adapters;

import android.content.Context;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

/**
 * Pager adapter backed by a fixed list of fragments, with optional per-page titles.
 */
public class TabPagerAdapter extends s {
    Context context;
    List<i> fragments;
    List<String> titles;

    public TabPagerAdapter(n m, Context c, List<i> fragments) {
        super(m);
        this.context = c;
        this.fragments = fragments;
    }

    @Override

    public i a(int position) {
        return this.fragments.get(position);
    }

    public void setTitles(List<String> titles2) {
        this.titles = titles2;
    }

    @Override

    public int b() {
        return this.fragments.size();
    }

    @Override

    public CharSequence b(int position) {
        // Uses the stored title for this position when any titles are set; otherwise defers to the
        // superclass.
        if (this.titles.size() > 0) {
            return this.titles.get(position);
        }
        return super.b(position);
    }

}
