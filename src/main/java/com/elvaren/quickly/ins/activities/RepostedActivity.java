/*
 * Lists MediaRepository.getMediaList(true) vertically, with 8 of spacing from SpacingDecoration,
 * through an ItemDragAdapter that uses the item layout R.layout.bk.
 */
package com.elvaren.quickly.ins.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.ItemDragAdapter;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.view.SpacingDecoration;

/**
 * The posts already reposted, newest at the top, each with its repost reward badge.
 */
public class RepostedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reposted);
        RecyclerView list = (RecyclerView) findViewById(R.id.reposted_list);
        // reverseLayout puts the list's last item first. Together with stackFromEnd, a short list
        // sits against the top edge.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        manager.setStackFromEnd(true);
        list.setLayoutManager(manager);
        list.addItemDecoration(new SpacingDecoration(0, 8));
        list.setAdapter(new ItemDragAdapter(R.layout.bk, MediaRepository.getMediaList(true), this));
    }
}
