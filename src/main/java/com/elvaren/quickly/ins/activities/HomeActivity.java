package com.elvaren.quickly.ins.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the New, Discover, Task and Me tabs over a pager.
 */
public class HomeActivity extends BaseActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this, fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);
    }
}
