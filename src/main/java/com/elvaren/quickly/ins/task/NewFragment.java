/*
 * Lists media that have not been reposted, held in a static medias list so PostLoader updates and
 * the static refresh can change it whether or not a view exists. onCreateView builds a
 * drag-enabled adapter and swipe menus over that list and registers this fragment with PostLoader.
 * onDestroyView unregisters it and nulls the static adapter and empty view, which the update paths
 * check before touching the UI. Swiping either way shows a Delete item that removes the media's
 * files and its row. The empty view shows when the list is empty or when all of its media are
 * reposted.
 */
package com.elvaren.quickly.ins.task;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.ItemDragAdapter;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.PostLoader;
import com.elvaren.quickly.ins.util.TimeUtils;
import com.elvaren.quickly.ins.view.SpacingDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFragment extends Fragment implements PostLoader.PostListener {
    /**
     * Static so the static refresh and update paths can reach the current adapter; it is null
     * while no view exists.
     */
    static ItemDragAdapter adapter;
    private static RelativeLayout emptyView;
    /**
     * Shared by all instances and kept when the view is recreated; each new adapter is built over
     * this list.
     */
    private static List<Media> medias = new ArrayList();
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuClickListener;
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout emptyHint;
    private long resumeTime;
    private boolean tracking;

    public NewFragment() {
    }

    /**
     * Replaces medias with a fresh list from MediaRepository, passes it to the adapter if one
     * exists, then updates the empty view.
     */
    public static void refresh() {
        medias.clear();
        medias = MediaRepository.getMediaList(false);
        if (adapter != null) {
            adapter.setNewData(medias);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView(medias);
    }

    /**
     * pos is the adapter position from the swipe menu, used directly as an index into medias. The
     * files are deleted before the row is removed and animated out; the event log and empty-view
     * update run even for a null entry.
     */
    private void deleteMedia(int pos) {
        Media m = medias.get(pos);
        if (m != null) {
            MediaRepository.deleteMediaFiles(m);
            medias.remove(pos);
            adapter.notifyItemRemoved(pos);
            Toast.makeText(this.getActivity(), "Delete successfully!", Toast.LENGTH_SHORT).show();
        }

        EventLogger.logDeleteItem("New");
        updateEmptyView(medias);
    }

    // Shows the empty view unless some media has not been reposted yet.
    private static void updateEmptyView(List<Media> list) {
        if (emptyView == null) {
            return;
        }
        // Hidden as soon as an unreposted media is found, otherwise left visible; for example,
        // [reposted, unreposted] ends hidden, while [reposted, reposted] stays visible.
        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Iterator<Media> iterator = list.iterator();

            while (iterator.hasNext()) {
                Media m = iterator.next();
                if (!m.isReposted()) {
                    emptyView.setVisibility(View.GONE);
                    break;
                }

                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Merges one media by short code. A reposted match is removed, a date-triggered match moves to
     * the end, and any other match is replaced in place. An unknown unreposted media is appended,
     * and an unknown reposted one is ignored. The whole list is then handed to the adapter.
     */
    private static void updateMedia(Media m, boolean dateTrigger) {
        boolean exists = false;

        for (int i = 0; i < medias.size(); ++i) {
            if (TextUtils.equals(medias.get(i).getShortCode(), m.getShortCode())) {
                if (m.isReposted()) {
                    medias.remove(i);
                } else if (dateTrigger) {
                    medias.remove(i);
                    medias.add(m);
                } else {
                    medias.set(i, m);
                }

                exists = true;
            }
        }

        if (!exists && !m.isReposted()) {
            medias.add(m);
        }

        // The adapter is absent while the fragment has no view.
        if (adapter != null) {
            adapter.setNewData(medias);
            adapter.notifyDataSetChanged();
        }

        updateEmptyView(medias);
    }

    @Override
    public void onPostUpdated(Media m, boolean dateTrigger) {
        updateMedia(m, dateTrigger);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bb, container, false);
        this.recyclerView = (SwipeMenuRecyclerView) v.findViewById(R.id.fp);
        emptyView = (RelativeLayout) v.findViewById(R.id.i6);
        // The adapter is rebuilt on each view creation over the static medias list, so the data
        // outlives the view.
        adapter = new ItemDragAdapter(R.layout.bk, medias, this.getContext());
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(this.recyclerView);
        updateEmptyView(medias);
        // Dragging uses the helper attached above; the drag listener's callbacks do nothing.
        adapter.enableDragItem(helper, R.layout.bk, false);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });
        this.menuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Both sides get an identical Delete item, with the dimension width and the full
                // row height.
                int width = getResources().getDimensionPixelSize(R.dimen.cq);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext()).setBackground(R.drawable.bu).setText("Delete").setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD)).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                leftMenu.addMenuItem(deleteItem);
                SwipeMenuItem deleteItem2 = new SwipeMenuItem(getContext()).setBackground(R.drawable.bu).setText("Delete").setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD)).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem2);
            }
        };
        this.menuClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge closeable) {
                int position = closeable.getAdapterPosition();
                closeable.closeMenu();
                int direction = closeable.getDirection();
                // Either menu deletes the row; any other direction leaves it.
                if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION || direction == SwipeMenuRecyclerView.LEFT_DIRECTION) {
                    deleteMedia(position);
                }

            }
        };
        // The third argument reverses the layout, so position 0 sits at the bottom of the list;
        // stackFromEnd is set as well.
        LinearLayoutManager manager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, true);
        manager.setStackFromEnd(true);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(new SpacingDecoration(0, 8));
        this.recyclerView.setSwipeMenuCreator(this.menuCreator);
        this.recyclerView.setSwipeMenuItemClickListener(this.menuClickListener);
        this.recyclerView.setAdapter(adapter);
        // Registration lasts only as long as this view; onDestroyView clears it.
        PostLoader.setListener(this);
        this.emptyHint = (RelativeLayout) v.findViewById(R.id.kb);
        // This second hint view is always hidden; emptyView is the one that the update paths
        // toggle.
        this.emptyHint.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PostLoader.setListener(null);
        // The next onCreateView builds both again from medias; until then updates skip the UI.
        adapter = null;
        emptyView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs the time since the show event in minutes, once per show, because tracking is
        // cleared first.
        if (tracking) {
            tracking = false;

            long showTime = System.currentTimeMillis() - resumeTime;
            EventLogger.logViewShowTime("NewFragment", showTime / 60000.0 + "", TimeUtils.getDurationBucket(showTime));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Timing starts only when this page is the visible one.
        if (getUserVisibleHint()) {
            resumeTime = System.currentTimeMillis();
            EventLogger.logViewShow("NewFragment", "onResume show");
            tracking = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            resumeTime = System.currentTimeMillis();
            EventLogger.logViewShow("NewFragment", "setUserVisibleHint show");
            tracking = true;
        } else {
            // Hiding logs the duration only if a show is being tracked, so it is not logged twice
            // together with onPause.
            if (tracking) {
                tracking = false;

                long showTime = System.currentTimeMillis() - resumeTime;
                EventLogger.logViewShowTime("NewFragment", showTime / 60000.0 + "", TimeUtils.getDurationBucket(showTime));
            }
        }
    }
}
