/*
 * Lists the user's redeem records, fetched through LuckyApi, in a divided vertical RecyclerView
 * inside HistoryActivity. Each time the fragment becomes visible, loadRecords subscribes on an io
 * thread and handles the result on the main thread. A zero code fills a new ItemCoinsAdapter and
 * refreshes AppConfig.pendingTags, a non-zero code shows an error toast, and a failure is logged.
 * Pulling at the list's top reloads it, and tapping a record opens LuckyScheduleActivity with that
 * record's fields.
 */
package com.elvaren.quickly.ins.lucky.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.ItemCoinsAdapter;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.activity.LuckyScheduleActivity;
import com.elvaren.quickly.ins.lucky.model.RewardList;
import com.elvaren.quickly.ins.lucky.info.CoinBean;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RedeemRecordFragment extends Fragment {
    private RecyclerView recyclerView;
    private HistoryActivity activity;
    private ItemCoinsAdapter adapter;
    private LottieAnimationView loadingView;
    private ImageView emptyView;
    /**
     * Holds the latest load subscription; each loadRecords call replaces it, and onDestroy
     * disposes whichever one is held.
     */
    private Disposable recordsLoad;

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        // If the divider drawable cannot be loaded or set, the error is only printed and the
        // decoration keeps its default divider.
        try {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.aq);
            itemDecoration.setDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.jj);
        loadingView = (LottieAnimationView) view.findViewById(R.id.hg);
        emptyView = (ImageView) view.findViewById(R.id.fd);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HistoryActivity, since any other host makes this cast throw
        // ClassCastException; the activity then serves as the context for the list and the error
        // toast.
        this.activity = (HistoryActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ba, container, false);
        bindViews(view);
        // bindViews must come first because setupRecyclerView uses recyclerView.
        setupRecyclerView();
        EventLogger.logViewShow("RedeemRecordFragment", "show");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A load still pending when the screen goes no longer reaches its views.
        if (recordsLoad != null) {
            recordsLoad.dispose();
        }
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on every switch to visible, so the list is fetched again each time instead of
        // being cached.
        if (isVisibleToUser) {

            loadRecords();

        }
    }

    private void loadRecords() {
        //加载领取记录
        recordsLoad = LuckyApi.getRedeemRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RewardList>() {
                    @Override
                    public void accept(RewardList rewardList) {
                        // Code 0 means success; any other code shows a toast naming the endpoint
                        // and leaves the loading animation visible.
                        if (rewardList.getCode() == 0) {
                            List<CoinBean> rewards = rewardList.getList();
                            // pendingTags is replaced by every successful response, even one with
                            // no records.
                            AppConfig.pendingTags = rewardList.getPendingTags();
                            if (rewards.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                // A fresh adapter is built on each successful load, so the
                                // up-fetch and click listeners below belong only to the current
                                // list.
                                adapter = new ItemCoinsAdapter(rewards);
                                recyclerView.setAdapter(adapter);
                                // Up-fetch calls loadRecords again, which fetches the whole list
                                // and swaps in a new adapter rather than adding older items.
                                adapter.setUpFetchEnable(true);
                                adapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
                                    @Override
                                    public void onUpFetch() {
                                        loadRecords();
                                    }
                                });
                                adapter.setClickListener(new ItemCoinsAdapter.CoinClickListener() {
                                    @Override
                                    public void onCoinClick(int position) {
                                        Bundle bundle = new Bundle();
                                        // Each value comes from the tapped record. money gets a "$
                                        // " prefix, so "5" is sent as "$ 5", and redeemId is
                                        // turned into text by concatenation.
                                        bundle.putString("account", adapter.getCoins().get(position).getAccount());
                                        bundle.putString("money", "$ " + adapter.getCoins().get(position).getMoney());
                                        bundle.putString("arrivetime", adapter.getCoins().get(position).getArrivetime());
                                        bundle.putString("createtime", adapter.getCoins().get(position).getCreatetime());
                                        bundle.putString("status", adapter.getCoins().get(position).getStatus());
                                        bundle.putString("reason", adapter.getCoins().get(position).getReason());
                                        bundle.putInt("redeemProgress", adapter.getCoins().get(position).getRedeemProgress());
                                        bundle.putString("redeemId", adapter.getCoins().get(position).getRedeemId()+"");
                                        Intent intent = new Intent(getContext(), LuckyScheduleActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });

                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            loadingView.setVisibility(View.GONE);
                        } else {
                            ApiClient.showErrorToast(activity, rewardList.getCode(), "/points/redeemRecord");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed request only logs the error and hides the loading animation;
                        // the list and the empty image stay as they were.
                        DebugLog.logError(throwable.getMessage());
                        EventLogger.logErr("GetRewardRecordError", throwable.getMessage());
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }


}
