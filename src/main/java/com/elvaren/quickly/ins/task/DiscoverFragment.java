/*
 * Shows a two-column staggered grid of posts loaded through LuckyApi: pull-to-refresh replaces the
 * list, and reaching the end appends page 2 without posts whose short codes are already loaded.
 * The items list and the adapter are updated side by side. Tapping a post opens SecondActivity
 * with its short code and position. The feedback popup can like, hide or report a post, and hiding
 * or reporting removes it and adds it to a stored blacklist. onResume and setUserVisibleHint load
 * an empty list, apply a removal SecondActivity reported back, and log how long the screen was
 * shown.
 */
package com.elvaren.quickly.ins.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.activities.SecondActivity;
import com.elvaren.quickly.ins.adapters.SquareAdapter;
import com.elvaren.quickly.ins.bean.InsItem;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.model.RewardHistory;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.TimeUtils;
import com.elvaren.quickly.ins.view.FeedActionPopup;
import com.elvaren.quickly.ins.view.GridSpacingDecoration;
import com.elvaren.quickly.ins.view.LoadMoreFooter;
import com.elvaren.quickly.ins.view.ReportPopup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DiscoverFragment extends Fragment implements HomeActivity.ExitListener, SecondActivity.PositionCallback {
    /**
     * Used by the click handlers to find a post by adapter position; each add, clear or remove in
     * this fragment is applied to both this list and the adapter.
     */
    public ArrayList<InsItem> items = new ArrayList<>();
    /**
     * Short codes of loaded posts. An appended page skips any post whose code is already here.
     */
    public HashSet<String> shortCodes = new HashSet<>();
    private SquareAdapter adapter;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Adapter position of a post waiting to be removed, or -1 for none; set by markPending or by
     * SecondActivity's position callback, and consumed by removePending.
     */
    private int pendingPosition = -1;
    /**
     * Start of the current visible period; tracking stays true from a show event until its
     * duration is logged, so onPause and hiding log it only once.
     */
    private long resumeTime;
    private boolean tracking;

    public DiscoverFragment() {
    }

    /**
     * Must run before bindListeners, which attaches listeners to the adapter, recycler view and
     * refresh layout created here.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fr);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.gf);
        adapter = new SquareAdapter(items);
        // Two vertical columns; the scroll listener below recomputes span assignments whenever the
        // scroll state changes.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingDecoration(10, 10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        // Registers this fragment statically, so HomeActivity can trigger a reload on exit and
        // SecondActivity can report a position to remove.
        HomeActivity.setExitListener(this);
        SecondActivity.setCallback(this);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Page 2 always means append in loadPage, so scrolling to the end adds posts
                // instead of replacing them.
                loadPage(2);
            }
        }, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                layoutManager.invalidateSpanAssignments();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The bundle carries the grid position, so SecondActivity can later report this
                // post back through onPositionReported.
                InsItem insItem = items.get(i);
                Intent intent = new Intent(getContext(), SecondActivity.class);
                Bundle data = new Bundle();
                data.putString("shortcode", insItem.getShortCode());
                data.putString("from", "discover");
                data.putInt("position", i);
                intent.putExtra("from_discover", data);
                getContext().startActivity(intent);

                EventLogger.logDiscoverClick(insItem.getShortCode());
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, final View view, final int position) {
                // The container, view, position and short code are final because the popup
                // listeners below run after this click handler has returned.
                final ViewGroup container = (ViewGroup) view.findViewById(R.id.gu);
                final String shortCode = items.get(position).getShortCode();

                switch (view.getId()) {
                    case R.id.fa:
                        EventLogger.logFeedback(shortCode, "ClickFeedback");
                        EventLogger.logFeedbackFrom("DiscoverListClickFeedback");

                        FeedActionPopup actionPopup = FeedActionPopup.create(getContext(), position)
                                .setContainer(container).build();

                        // Even positions sit in the left column, so open the popup to the right
                        actionPopup.showAt(view, 0, position % 2 == 0 ? 2 : 1, 0, 0);
                        actionPopup.setOnLikeListener(new FeedActionPopup.LikeListener() {
                            @Override
                            public void onLike(int which) {
                                EventLogger.logFeedback(shortCode, "ClickLike");
                                Toast.makeText(getContext(), R.string.bg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        actionPopup.setOnUnlikeListener(new FeedActionPopup.UnlikeListener() {
                            @Override
                            public void onUnlike(int which) {
                                // Hiding a post removes it from the grid at once and adds its
                                // short code to the stored blacklist.
                                markPending(position);
                                Toast.makeText(getContext(), R.string.bi, Toast.LENGTH_SHORT).show();
                                EventLogger.logFeedback(shortCode, "ClickUnLike");
                            }
                        });
                        actionPopup.setOnReportListener(new FeedActionPopup.ReportListener() {
                            @Override
                            public void onReport(int which) {
                                EventLogger.logFeedback(shortCode, "ClickReport");
                                // The report popup opens from the same cell as the action popup,
                                // in the same column-based direction.
                                ReportPopup popup = ReportPopup.create(getContext()).setContainer(container).build();

                                popup.showAt(view, 0, position % 2 == 0 ? 2 : 1, 0, 0);
                                popup.setOnReasonListener(new ReportPopup.ReasonListener() {
                                    @Override
                                    public void onReason(int reason, final String reasonMsg) {
                                        EventLogger.logReportReason(shortCode, reasonMsg);
                                        // The post is removed locally before the server call, so
                                        // it leaves the grid whether or not the report succeeds.
                                        markPending(position);
                                        LuckyApi.reportRepost(shortCode, reasonMsg)
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Integer>() {
                                                    @Override
                                                    public void accept(Integer statusCode) {
                                                        // A status of 0 means success; any other code shows
                                                        // the API error toast for the report endpoint
                                                        // followed by a failure message.
                                                        if (statusCode.intValue() != 0) {
                                                            ApiClient.showErrorToast(getContext(), statusCode.intValue(), "/square/report");
                                                            Toast.makeText(getContext(),
                                                                    R.string.bd,
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(getContext(),
                                                                    R.string.df,
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        // A thrown error is logged twice and gets the same
                                                        // failure message as a non-zero status.
                                                        DebugLog.logError(throwable.getMessage());

                                                        EventLogger.logErr("getReportRepost", throwable.getMessage());

                                                        Toast.makeText(getContext(), R.string.bd, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes a value other than 2, so loadPage replaces the list instead of
                // appending to it.
                loadPage(3);
            }
        });
        // Sets up the load-more footer, enabled, with a preload distance of four items before the
        // end.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setLoadMoreView(new LoadMoreFooter());
        adapter.setEnableLoadMore(true);
        adapter.setPreLoadNumber(4);
        refreshLayout.setRefreshStyle(0);
    }

    // Page 2 appends more items; any other value reloads the list.
    private void loadPage(final int page) {
        // Only a reload shows the pull-to-refresh spinner; an append uses the adapter's load-more
        // footer. Each outcome below ends whichever indicator this page started.
        if (page != 2 && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // the adapter and views are changed.
        LuckyApi.loadPosts(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RewardHistory>() {
                    @Override
                    public void accept(RewardHistory discoverHistory) {
                        // A non-zero code is an error: page 2 marks the load-more footer as
                        // failed, while any other page only stops the spinner.
                        if (discoverHistory.getCode() != 0) {
                            ApiClient.showErrorToast(getContext(), discoverHistory.getCode(), "/listSquare");

                            if (page == 2) {
                                adapter.loadMoreFail();
                            } else {
                                refreshLayout.setRefreshing(false);
                            }

                            return;
                        }

                        // An empty or missing page leaves items and the adapter unchanged and
                        // ends its indicator: no more pages, or no refresh.
                        if (discoverHistory.getItems() == null || discoverHistory.getItems().size() <= 0) {
                            if (page == 2) {
                                adapter.loadMoreEnd();
                            } else {
                                refreshLayout.setRefreshing(false);
                            }
                            return;
                        }

                        if (discoverHistory.getItems() == null || discoverHistory.getItems().size() <= 0) {
                            return;
                        }

                        List<InsItem> posts = discoverHistory.getItems();

                        if (page == 2) {
                            // Appended posts whose short code is already loaded are dropped; for
                            // example, if page 2 returns A, B and C and B is in shortCodes, only A
                            // and C are added.
                            List<InsItem> validPosts = new ArrayList<>();

                            for (InsItem i : posts) {
                                if (!shortCodes.contains(i.getShortCode())) {
                                    validPosts.add(i);
                                }
                            }

                            items.addAll(validPosts);
                            adapter.addData(validPosts);
                            adapter.loadMoreComplete();
                        } else {
                            // A reload clears shortCodes together with the items, so the loop
                            // below rebuilds the set from this page alone.
                            items.clear();
                            shortCodes.clear();
                            items.addAll(posts);
                            adapter.setNewData(posts);
                            refreshLayout.setRefreshing(false);
                        }

                        // Runs on both paths and records every post of this page, including any
                        // skipped as duplicates.
                        for (InsItem p : posts) {
                            shortCodes.add(p.getShortCode());
                        }

                        // When load-more is off, the adapter is given an empty layout to show when
                        // it has no data.
                        if (!adapter.isLoadMoreEnable()) {
                            adapter.setEmptyView(R.layout.b_);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Like a non-zero code, an error ends the indicator this page started,
                        // then it is logged.
                        if (page == 2) {
                            adapter.loadMoreFail();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }

                        DebugLog.logError(throwable.getMessage());
                    }
                });
    }

    private void loadIfEmpty() {
        // A non-empty list is left as it is; only an empty one is loaded, as page 1.
        if (items.size() <= 0) {
            loadPage(1);
        }
    }

    /**
     * Removes a post at once through the same path as a position reported by SecondActivity.
     */
    private void markPending(int position) {
        pendingPosition = position;
        removePending();
    }

    // Appends the pending item's short code to the stored blacklist and drops it from the list.
    private void removePending() {
        // -1 means nothing is pending. The short code is concatenated directly after any stored
        // value under blackshortcodes, or becomes the value if none exists.
        if (pendingPosition >= 0) {
            if (PrefsUtil.hasPreference("blackshortcodes")) {
                PrefsUtil.putPreference("blackshortcodes",
                        PrefsUtil.getPreference("blackshortcodes", "") + items.get(pendingPosition).getShortCode());
            } else {
                PrefsUtil.putPreference("blackshortcodes", items.get(pendingPosition).getShortCode());
            }

            // The same position is removed from items and from the adapter, then the mark is reset
            // so a later resume does not remove another post.
            items.remove(pendingPosition);
            adapter.remove(pendingPosition);
            pendingPosition = -1;
        }
    }

    @Override
    public void onExit() {
        // Only the visible fragment reloads on exit, with a value other than 2, so the list is
        // replaced.
        if (getUserVisibleHint()) {
            loadPage(4);
        }
    }

    @Override
    public void onPositionReported(int position) {
        // Only records the position; the post is removed by removePending when this fragment is
        // next resumed or shown.
        pendingPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.be, container, false);

        initViews(v);
        bindListeners();

        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
        // tracking is cleared first, so a later hide does not log the same period again. The
        // duration is sent in minutes as a string; for example, 90000 ms gives 1.5.
        if (tracking) {
            tracking = false;

            long showTime = System.currentTimeMillis() - resumeTime;
            EventLogger.logViewShowTime("DiscoverFragment", showTime / 60000.0 + "", TimeUtils.getDurationBucket(showTime));

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume counts as a show only when this page is the visible one; it then loads an empty
        // list, starts timing and applies any pending removal.
        if (getUserVisibleHint()) {
            loadIfEmpty();
            resumeTime = System.currentTimeMillis();
            EventLogger.logViewShow("DiscoverFragment", "onResume show");
            tracking = true;

            removePending();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible does the same as a visible onResume; becoming hidden logs the duration
        // just as onPause does, if a show is being tracked.
        if (isVisibleToUser) {
            loadIfEmpty();
            resumeTime = System.currentTimeMillis();
            EventLogger.logViewShow("DiscoverFragment", "setUserVisibleHint show");
            tracking = true;

            removePending();
        } else {
            if (tracking) {
                tracking = false;

                long showTime = System.currentTimeMillis() - resumeTime;
                EventLogger.logViewShowTime("DiscoverFragment", showTime / 60000.0 + "", TimeUtils.getDurationBucket(showTime));

            }
        }
    }
}
