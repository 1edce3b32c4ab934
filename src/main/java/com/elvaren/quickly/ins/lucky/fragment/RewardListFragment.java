/*
 * Shows the points log from LuckyApi in a divided vertical RecyclerView inside HistoryActivity,
 * loading it once for each created view. onCreateView binds the views, then setupRecyclerView
 * attaches an empty PointsLogAdapter before loadRecords subscribes, so there is an adapter ready
 * to take the results. The request runs on an io thread and delivers on the main thread, where
 * parseRecords turns the JSON array into PointsLogBean items with a reformatted time. The pending
 * load is held in recordsLoad.
 */
package com.elvaren.quickly.ins.lucky.fragment;

import android.content.Context;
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
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.PointsLogAdapter;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.model.RedeemPoints;
import com.elvaren.quickly.ins.lucky.info.PointsLogBean;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RewardListFragment extends Fragment {
    private RecyclerView recyclerView;
    private HistoryActivity activity;
    private PointsLogAdapter adapter;
    private LottieAnimationView loadingView;
    private ImageView emptyView;
    private Disposable recordsLoad;

    /**
     * Reads points, reason and create_time from each item, keeping the array's order. A missing
     * key or wrong type throws JSONException, and a time in another layout throws ParseException;
     * either one ends the whole parse. An empty array gives an empty list.
     */
    private List<PointsLogBean> parseRecords(JSONArray jsonArray) throws ParseException, JSONException {
        List<PointsLogBean> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rewardItem = jsonArray.getJSONObject(i);
            int points = rewardItem.getInt("points");
            String reason = rewardItem.getString("reason");
            String createTime = rewardItem.getString("create_time");

            // The Z is quoted, so it is matched as plain text; the server's times are UTC, so they
            // are read in UTC and printed in the device's default zone. A time part of
            // T08:30:15.123 ends as 08:30 in a UTC zone, dropping seconds and milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
            String time = sdf2.format(sdf.parse(createTime));

            PointsLogBean bean = new PointsLogBean();
            bean.setTime(time);
            bean.setReason(reason);
            bean.setPoints(points);
            list.add(bean);

        }
        return list;
    }

    private void setupRecyclerView() {
        adapter = new PointsLogAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        try {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.aq);
            itemDecoration.setDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.addItemDecoration(itemDecoration);
        // The load starts here, after the adapter is attached, so every onCreateView begins a new
        // fetch.
        loadRecords();
    }

    private void loadRecords() {
        //加载积分记录
        recordsLoad = LuckyApi.getPointsLog()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RedeemPoints>() {
                    @Override
                    public void accept(RedeemPoints redeemPoints) throws ParseException, JSONException {
                        if (redeemPoints.getCode() == 0) {
                            List<PointsLogBean> rewards = parseRecords(redeemPoints.getList());
                            if (rewards.size() > 0) {
                                // setItems followed by notifyDataSetChanged redraws the whole list
                                // with the parsed items.
                                adapter.setItems(rewards);
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // Any non-zero code shows a toast naming the endpoint and leaves the
                            // loading animation running.
                            ApiClient.showErrorToast(activity, redeemPoints.getCode(), "/points/record");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DebugLog.logError(throwable.getMessage());
                        EventLogger.logErr("GetRewardRecordError", throwable.getMessage());
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HistoryActivity, or this cast throws ClassCastException; the activity
        // is the context for the list and the error toast.
        this.activity = (HistoryActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd, container, false);
        // Views are bound before setupRecyclerView, which uses recyclerView, and before
        // loadRecords' callbacks touch the loading and empty views.
        recyclerView = (RecyclerView) view.findViewById(R.id.js);
        loadingView = (LottieAnimationView) view.findViewById(R.id.hg);
        emptyView = (ImageView) view.findViewById(R.id.fd);
        setupRecyclerView();
        EventLogger.logViewShow("RewardListFragment", "show");
        return view;
    }

    @Override
    public void onDestroyView() {
        // A load still pending when the view goes no longer reaches it; a new view loads again.
        if (recordsLoad != null) {
            recordsLoad.dispose();
        }
        super.onDestroyView();
    }
}
