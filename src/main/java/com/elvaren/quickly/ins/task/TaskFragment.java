/*
 * Drives a tab of reward tasks: it inflates the layout, wires each task row to a screen, a dialog
 * or the host activity, and shows the coin balance both as a raw count and divided by 10000 with
 * two decimals. The check-in flow reads the last check-in time and streak from preferences, opens
 * a check-in board dialog, and on a successful server call updates the balance, the board and
 * those preferences. Redeem records for the scrolling banner are loaded once when the view is
 * built. Visibility timing is shared by setUserVisibleHint, onResume and onPause through
 * visibleStartTime and visibleTracked, so each visible spell is logged once, in minutes.
 */
package com.elvaren.quickly.ins.task;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.RiseNumberTextView;
import com.elvaren.quickly.ins.lucky.activity.EnterInvCodeActivity;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.activity.InviteFriendsActivity;
import com.elvaren.quickly.ins.lucky.activity.LuckyWheelActivity;
import com.elvaren.quickly.ins.lucky.activity.RulesActivity;
import com.elvaren.quickly.ins.lucky.model.RewardItem;
import com.elvaren.quickly.ins.lucky.model.StringList;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.TimeUtils;
import com.superluo.textbannerlibrary.TextBannerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 任务列表
 * - Check In 每天签到；
 * - Lucky Wheel 继续抽奖；
 */
public class TaskFragment extends Fragment {

    private RelativeLayout checkInView;
    private RelativeLayout repostView;
    private RelativeLayout inviteView;
    private RelativeLayout luckyWheelView;
    private RelativeLayout hiddenView;
    private TextView rewardText;
    private TextView inviteRewardText;
    private TextView repostRewardText;
    private TextView luckyRewardText;
    private TextView checkInRewardText;
    private TextView historyText;
    private RiseNumberTextView totalMoneyNumber;
    private RiseNumberTextView totalMoneyNumberSmall;
    private RelativeLayout enterInviteCodeView;
    /**
     * Set in onAttach; the repost row calls back into it.
     */
    private HomeActivity homeActivity;

    private TextBannerView bannerView;
    private RelativeLayout scrollBarView;
    private RelativeLayout scrollBarContainer;
    private ImageView rulesIcon;
    /**
     * Taken from getContext() in onCreateView; the dialogs, toasts and API calls in the click and
     * network callbacks use it.
     */
    private Context context;
    /**
     * Wall-clock start of the current visible spell, set whenever timing begins.
     */
    private long visibleStartTime;
    /**
     * True while a visible spell is being timed; cleared as soon as it is logged, so a later pause
     * or hide does not log the same spell twice.
     */
    private boolean visibleTracked;
    /**
     * Saved under "isRewardReady" in onSaveInstanceState and read back in onCreateView to pick the
     * reward text background.
     */
    private boolean rewardReady;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bf, container, false);
        context = getContext();
        checkInView = (RelativeLayout) contentView.findViewById(R.id.b_);
        inviteView = (RelativeLayout) contentView.findViewById(R.id.bk);
        repostView = (RelativeLayout) contentView.findViewById(R.id.bt);
        luckyWheelView = (RelativeLayout) contentView.findViewById(R.id.bi);
        hiddenView = (RelativeLayout) contentView.findViewById(R.id.bz);
        hiddenView.setVisibility(View.GONE);
        rewardText = (TextView) contentView.findViewById(R.id.oj);
        inviteRewardText = (TextView) contentView.findViewById(R.id.nc);
        repostRewardText = (TextView) contentView.findViewById(R.id.nd);
        luckyRewardText = (TextView) contentView.findViewById(R.id.ne);
        historyText = (TextView) contentView.findViewById(R.id.nh);
        checkInRewardText = (TextView) contentView.findViewById(R.id.ng);
        totalMoneyNumber = (RiseNumberTextView) contentView.findViewById(R.id.k0);
        totalMoneyNumberSmall = (RiseNumberTextView) contentView.findViewById(R.id.jz);
        enterInviteCodeView = (RelativeLayout) contentView.findViewById(R.id.bf);

        bannerView = (TextBannerView) contentView.findViewById(R.id.oc);
        rulesIcon = (ImageView) contentView.findViewById(R.id.bu);
        scrollBarView = (RelativeLayout) contentView.findViewById(R.id.km);
        scrollBarContainer = (RelativeLayout) contentView.findViewById(R.id.kl);
        // The scroll bar starts hidden and is shown only after the redeem records load with code
        // 0.
        scrollBarView.setVisibility(View.GONE);
        scrollBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logTask("clickScrollBar");
            }
        });

        // Every view must be found above before these run, since they set text and listeners on
        // the fields directly. The reward labels take AppConfig values as they are now and are not
        // refreshed in onResume.
        updateRewardAmounts();
        bindClickListeners();
        loadRewardRecords();
        initExtras();
        // The saved flag is applied only on re-creation; a fresh view keeps the layout's default
        // background.
        if (savedInstanceState != null) {
            // 利用onSaveInstanceState和onCreate/onCreateView中restore数据。
            boolean isRewardReady = savedInstanceState.getBoolean("isRewardReady", false);
            updateRewardBackground(isRewardReady);
        }
        EventLogger.logViewShow("TaskFragment", "show");

        // Both balance views open the history screen.
        contentView.findViewById(R.id.gw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logTask("click TaskriseMoneyTextView");
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
        });
        contentView.findViewById(R.id.gx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logTask("click TaskriseNumberTextView");
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
        });

        return contentView;
    }

    private void initExtras() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the banner here pairs with the restart in onResume.
        if (null != bannerView) {
            bannerView.stopViewAnimator();
        }
        // Closes the open visible spell and logs its length in minutes, so 90000 ms becomes 1.5,
        // along with a bucket from TimeUtils.
        if (visibleTracked) {
            visibleTracked = false;
            long stopTime = System.currentTimeMillis();
            long duration = stopTime - visibleStartTime;
            EventLogger.logViewShowTime("TaskFragment", (duration) / 60000.0 + "",
                    TimeUtils.getDurationBucket(duration));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the user is invited the enter-code row is hidden; nothing here makes it visible
        // again.
        if (AppConfig.isInvited) {
            enterInviteCodeView.setVisibility(View.GONE);
        }
        // The balance is re-read on every resume, so a value changed while this fragment was
        // paused shows up.
        if (null != totalMoneyNumber) {
            totalMoneyNumber.setText("" + AppConfig.coins);
        }
        if (null != totalMoneyNumberSmall) {
            // The small balance is coins divided by 10000 with two decimals: 12345 coins shows
            // 1.23.
            DecimalFormat df = new DecimalFormat("0.00");
            totalMoneyNumberSmall.setText("" + df.format(AppConfig.coins / 10000f));
        }
        if (null != bannerView) {
            bannerView.startViewAnimator();
        }
        // Timing starts only when the fragment is the one the user sees, matching
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            visibleStartTime = System.currentTimeMillis();
            EventLogger.logViewShow("TaskFragment", "onResume show");
            visibleTracked = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRewardReady", rewardReady);
    }

    /**
     * Each label shows a plus sign and the configured amount, so an invite reward of 500 reads "+
     * 500".
     */
    private void updateRewardAmounts() {
        inviteRewardText.setText("+ " + AppConfig.inviteReward);
        repostRewardText.setText("+ " + AppConfig.repostReward);
        luckyRewardText.setText("+ " + AppConfig.rewardVideoReward);
        checkInRewardText.setText("+ " + AppConfig.lastCheckinReward);
    }


    /**
     * Runs the big counter over the raw coin range for one second and the small one over the same
     * range scaled by 10000; callers must pass the old balance before storing the new one.
     */
    private void animateTotalMoney(int from, int to) {
        totalMoneyNumber.setIntRange(from, to)
                .setDuration(1000)
                .start();
        // A point is the decimal separator whatever the locale, so parseFloat reads it back.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Example: from 12345 to 13345 gives a small range of 1.23 to 1.33.
        float num = from / 10000f;
        // If formatting or parsing throws, only the small counter is left unanimated; the big one
        // has already started.
        try {
            // Both ends are rounded through the same "0.00" format, so the animation stops on the
            // value onResume displays.
            num = Float.parseFloat(df.format(num));
            float to2 = Float.parseFloat(df.format(to / 10000f));
            totalMoneyNumberSmall.setFloatRange(num, to2).start();
        } catch (Exception e) {
            // ignore
        }
    }

    private void updateRewardBackground(boolean isMoreShow) {
        // True picks one background drawable for the reward text and false the other.
        if (isMoreShow) {
            rewardText.setBackgroundResource(R.drawable.bv);
        } else {
            rewardText.setBackgroundResource(R.drawable.bf);
        }
    }

    private void loadRewardRecords() {
        // Fetched on the IO scheduler and handled on the main thread, so the callbacks can touch
        // the views.
        LuckyApi.getRedeemHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StringList>() {
                    @Override
                    public void accept(StringList result) {
                        // Code 0 means success; any other code goes to ApiClient's error toast,
                        // tagged with the endpoint path.
                        if (result.getCode() == 0) {
                            List<String> stringList = result.getList();
                            if (null != bannerView) {
                                // The scroll bar is shown together with the banner, and only when
                                // the banner exists.
                                scrollBarView.setVisibility(View.VISIBLE);
                                bannerView.setDatas(stringList);
                                bannerView.startViewAnimator();
                            }
                        } else {
                            ApiClient.showErrorToast(context, result.getCode(), "/points/record");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network failures are only logged, and the scroll bar stays hidden.
                        DebugLog.logError(throwable.getMessage());
                        EventLogger.logErr("GetRewardRecordError", throwable.getMessage());
                    }
                });
    }

    private void bindClickListeners() {

        checkInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-element arrays let the anonymous callbacks below read and change the streak
                // and the done flag after this method returns.
                final int[] todayCount = {0};
                final boolean[] done = new boolean[1];
                boolean hasTime = PrefsUtil.hasPreference("checkintime");

                long lastTime = 0;
                if (hasTime) {
                    // Without a saved time, lastTime stays 0.
                    lastTime = (long) PrefsUtil.getPreference("checkintime", 0L);
                }
                if (PrefsUtil.hasPreference("checkinnum")) {
                    todayCount[0] = (int) PrefsUtil.getPreference("checkinnum", 0);
                    // A saved streak of 7 or more wraps to 0, so a full week starts a new cycle.
                    todayCount[0] = todayCount[0] >= 7 ? 0 : todayCount[0];
                }
                // Measured from the start of the last check-in's day, so check-in opens again once
                // that day is over. Example: last check-in at 22:00 yesterday and now 10:00 today
                // gives 34 hours, more than one day, so it is not done, but under two days, so the
                // streak is kept. At 50 hours the streak resets to 0.
                long diff = System.currentTimeMillis() - TimeUtils.startOfDay(lastTime);
                if (diff > AlarmManager.INTERVAL_DAY) {
                    if (diff > (AlarmManager.INTERVAL_DAY * 2)) {
                        todayCount[0] = 0;
                    }
                    done[0] = false;
                } else {
                    done[0] = true;
                }
                EventLogger.logTask("click check in");
                LuckyDialogs.showLuckyBoardDialog(context, true, done[0], todayCount[0], new LuckyDialogs.GridCallback() {
                    @Override
                    public void onSelect(View view, final List<View> dayList) {
                        EventLogger.logTaskStep("click check in", "click dialog check in");
                        // Already checked in for this day: a toast, and no request is sent.
                        if (done[0]) {
                            Toast.makeText(context, R.string.ad, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Stops when the local streak already covers every day cell the dialog
                        // shows.
                        if (todayCount[0] >= dayList.size()) {
                            return;
                        }
                        // 接口判断是否可签到
                        final LottieAnimationView loadingView = (LottieAnimationView) view.findViewById(R.id.ha);
                        loadingView.setVisibility(View.VISIBLE);
                        LuckyApi.checkinCoins(context)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<RewardItem>() {
                                    @Override
                                    public void accept(RewardItem rewardItem) {
                                        loadingView.setVisibility(View.GONE);
                                        // The item's id carries the status. 0 credits coins, 16
                                        // takes the same bookkeeping path but only shows the title
                                        // as a toast, and any other value shows an error toast
                                        // with nothing saved.
                                        int resultStatus = rewardItem.getId();
                                        if (0 == resultStatus || 16 == resultStatus) {
                                            if (0 == resultStatus) {
                                                // The animation must read AppConfig.coins before
                                                // setCoins replaces it with the server's new total.
                                                animateTotalMoney(AppConfig.coins, rewardItem.getPoints());
                                                AppConfig.setCoins(rewardItem.getPoints());
                                                LuckyDialogs.showWinMoreDialog(context, rewardItem.getAmount(), true, true);
                                            } else if (16 == resultStatus) {
                                                Toast.makeText(context, rewardItem.getTitle(), Toast.LENGTH_LONG).show();
                                            }
                                            PrefsUtil.putPreference("checkintime", System.currentTimeMillis());
                                            // The server's type value becomes the new streak, and
                                            // that many day cells are marked, so it must not
                                            // exceed the size of the dialog's day list or get(i)
                                            // throws.
                                            todayCount[0] = rewardItem.getType();
                                            for (int i = 0; i < todayCount[0]; i++) {
                                                dayList.get(i).setBackgroundResource(R.drawable.ao);
                                            }
                                            view.findViewById(R.id.ba).setBackgroundResource(R.drawable.h9);
                                            PrefsUtil.putPreference("checkinnum", todayCount[0]);
                                            // Setting done makes a second tap in the same dialog
                                            // show the already-checked-in toast instead of sending
                                            // another request.
                                            done[0] = true;
                                        } else {
                                            ApiClient.showErrorToast(context, rewardItem.getId(), "/points/checkin");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        DebugLog.logError(throwable.getMessage());
                                        EventLogger.logErr("NetworkError : check in", throwable.getMessage());
                                        // On a network failure nothing is saved, so the user can
                                        // tap again.
                                        loadingView.setVisibility(View.GONE);
                                    }
                                });
                    }
                });
            }
        });

        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logTask("click invite now");
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                EventLogger.logInviteFriendsPageShow("TaskFragment");
            }
        });

        repostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != homeActivity) {
                    // Reposting is handled by the host activity rather than by a new screen.
                    homeActivity.openReposted();
                    EventLogger.logTaskStep("click reposted now", "show reposted");
                }
            }
        });

        luckyWheelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LuckyWheelActivity.class));
                EventLogger.logTaskStep("click LuckyWheel", "show LuckyWheelActivity");
            }
        });
        hiddenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        enterInviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EnterInvCodeActivity.class));
                EventLogger.logTaskStep("click EnterInvCode btn", "show EnterInvCodeActivity");
            }
        });

        rulesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RulesActivity.class));
                EventLogger.logTaskStep("click rules btn", "show RulesActivity");
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts a spell, and becoming hidden closes an open one with the same
        // minutes log as onPause.
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis();
            EventLogger.logViewShow("TaskFragment", "setUserVisibleHint show");
            visibleTracked = true;
        } else if (visibleTracked) {
            visibleTracked = false;
            long stopTime = System.currentTimeMillis();
            long duration = stopTime - visibleStartTime;
            EventLogger.logViewShowTime("TaskFragment", (duration) / 60000.0 + "",
                    TimeUtils.getDurationBucket(duration));
        }
    }
}
