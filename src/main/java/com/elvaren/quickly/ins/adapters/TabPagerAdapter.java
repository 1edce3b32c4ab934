/*
 * Feeds a view pager one page per entry of the fragment list passed to the constructor, in list
 * order, with page titles taken from a list that setTitles may supply later.
 */
package com.elvaren.quickly.ins.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    Context context;
    List<Fragment> fragments;
    List<String> titles;

    public TabPagerAdapter(FragmentManager m, Context c, List<Fragment> fragments) {
        super(m);
        this.context = c;
        this.fragments = fragments;
    }

    @Override

    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override

    public int getCount() {
        return this.fragments.size();
    }

    @Override

    public CharSequence getPageTitle(int position) {
        // A non-empty title list is indexed by page position, so it needs an entry for every
        // fragment; a null or empty list falls back to the default title.
        if (this.titles != null && this.titles.size() > 0) {
            return this.titles.get(position);
        }
        return super.getPageTitle(position);
    }

}
