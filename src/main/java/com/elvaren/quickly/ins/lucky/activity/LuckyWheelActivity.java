/*
 * Runs a lucky-wheel game in which each tap on the play button spends one stored chance and a
 * server-chosen reward decides where the wheel stops. A tap first checks the chance count, marks
 * the panel as running and, unless this is the first launch, logs in before spinning. The play
 * request runs on the io scheduler, and its result is handled on the main thread after a delay, so
 * the wheel spins for at least six seconds and the reward dialog appears 1.8 seconds after the
 * stop. A countdown view grants one extra chance each time it finishes. The chance count is kept
 * both in adsCount and in preferences under "ads_count".
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.LuckyMonkeyPanelView;
import com.elvaren.quickly.ins.lucky.RiseNumberTextView;
import com.elvaren.quickly.ins.lucky.model.RedeemDetail;
import com.elvaren.quickly.ins.lucky.model.WithdrawInfo;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.view.CountDownTimeView;

import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class LuckyWheelActivity extends BaseActivity {

    private Context context;
    private LuckyMonkeyPanelView monkeyPanel;
    private Button playButton;
    private RiseNumberTextView pointsText;
    private TextView spinCostText;
    private Button rewardButton;
    private LottieAnimationView spinLoadingView;
    private LottieAnimationView loadingAnimation;
    private TextView adsCountText;
    private TextView hintText;
    private RelativeLayout rootLayout;
    private TextView doubleDialogView;
    /**
     * Coin total captured in startSpin just before the play request; the rising-number animation
     * starts from it once the new total is known.
     */
    private int currentPoints = 0;
    /**
     * Chooses the reward button background and is passed into the dialog; the dialog's negative
     * action clears it, and so does the step just before the dialog is shown.
     */
    private boolean rewardLocked;
    /**
     * Cycles 0, 1, 2, 3, 0 across successful spins, advanced each time a reward dialog is shown.
     */
    private int spinCount = 0;
    /**
     * Remaining chances; a play tap is refused while this is zero or below.
     */
    private int adsCount = 0;
    private boolean pendingFlag = false;
    private boolean busyFlag = false;
    private CountDownTimeView countDownView;
    /**
     * Set on every play tap that passes the chance check, before any login, so the six-second
     * minimum counts from the tap and includes login time.
     */
    private long spinStartTime;

    /**
     * Does nothing when context is still null, which it is until onCreate assigns it.
     */
    private void showDoubleDialog(String message, int count, boolean flag) {
        if (context == null) {
            return;
        }
        doubleDialogView = LuckyDialogs.showRedeemDialog(context, message, count, flag, new LuckyDialogs.ConfirmCallback() {
            @Override
            public void onPositive() {
                // Animates the displayed points from the pre-spin snapshot to AppConfig.coins,
                // which the stop timer in startSpin has already updated.
                pointsText.setIntRange(currentPoints, AppConfig.coins).start();
                EventLogger.logLuckyDialog("DoubleDialog", "Continue Click");
            }

            @Override
            public void onNegative() {
                rewardLocked = false;
            }
        });
        EventLogger.logLuckyDialog("DoubleDialog", "show");
    }

    private void refreshWheel() {
        // Reloads the panel labels from AppConfig.rewardTexts, so it must run after parseTextItems
        // has rebuilt that list.
        monkeyPanel.setData(AppConfig.rewardTexts);
        spinCostText.setText(context.getString(R.string.c8, AppConfig.playCost + ""));
    }

    private void refreshAdsCount() {
        pointsText.setText(AppConfig.coins + "");
        spinCostText.setText(context.getString(R.string.c8, AppConfig.playCost + ""));
        // Uses 1 when nothing is stored yet; if the countdown is ready, one more chance is shown
        // but not written back here.
        adsCount = (int) PrefsUtil.getPreference("ads_count", 1);
        if (countDownView.isReadyToPlay()) {
            adsCount++;
        }
        // A negative stored count is reset to 0 in preferences, while the field keeps the value
        // just read.
        if (adsCount < 0) {
            PrefsUtil.putPreference("ads_count", 0);
        }
        adsCountText.setText(getString(R.string.ay, adsCount));
    }

    private void bindListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when isFastClick reports a repeated tap.
                if (isFastClick()) {
                    return;
                }

                if (adsCount <= 0) {
                    Toast.makeText(LuckyWheelActivity.this, "Watch video for more chance", Toast.LENGTH_SHORT).show();
                    return;
                }

                spinStartTime = System.currentTimeMillis();
                // The running flag is set before the asynchronous login, so a second tap during
                // login or a spin is ignored; each failure path clears it again.
                if (!monkeyPanel.isGameRunning()) {
                    monkeyPanel.setGameRunning(true);
                    // On first launch the spin starts directly; otherwise a successful login must
                    // refresh user id and coins before startSpin checks the cost.
                    if (AppConfig.isFirstLaunch) {
                        startSpin();
                    } else {
                        spinLoadingView.setVisibility(View.VISIBLE);
                        LuckyApi.login().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WithdrawInfo>() {
                            @Override
                            public void accept(WithdrawInfo withdrawInfo) {
                                // Code 0 means success; the coins stored here are what startSpin
                                // compares against playCost.
                                if (withdrawInfo.getCode() == 0) {
                                    AppConfig.setUserId(withdrawInfo.getUserId());
                                    AppConfig.setCoins(withdrawInfo.getCoins());
                                    AppConfig.setCoins(withdrawInfo.getTotalCoins());
                                    startSpin();
                                } else {
                                    // Any other code shows an error toast tagged with the endpoint
                                    // and frees the panel so the user can tap again.
                                    ApiClient.showErrorToast(context, withdrawInfo.getCode(), "/points/newUser");
                                    monkeyPanel.setGameRunning(false);
                                }
                                spinLoadingView.setVisibility(View.GONE);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                EventLogger.logErr("NetworkError : FirstPlay", throwable.getMessage());
                                spinLoadingView.setVisibility(View.GONE);
                                monkeyPanel.setGameRunning(false);
                                Toast.makeText(context, R.string.e2, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Logged as soon as the login request is subscribed, before its result
                        // arrives.
                        EventLogger.logLuckyPlay("Play", "NewUserFirstPlay");
                    }
                }
            }
        });

        findViewById(R.id.et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * The caller must already have marked the panel as running; if coins are below playCost, the
     * flag is cleared and nothing is spent.
     */
    private void startSpin() {
        if (AppConfig.coins < AppConfig.playCost) {
            EventLogger.logLuckyPlay("Play", "User have no enough points");
            Toast.makeText(context, R.string.ce, Toast.LENGTH_SHORT).show();
            monkeyPanel.setGameRunning(false);
            return;
        }

        EventLogger.logLuckyPlay("Play", "UserPlay");
        // The wheel starts turning before the request is sent, so the animation covers network
        // time; the coin snapshot is taken at the same moment.
        monkeyPanel.startSpin();
        currentPoints = AppConfig.coins;
        LuckyApi.play(context).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<RedeemDetail>() {
                          @Override
                          public void accept(final RedeemDetail redeemDetail) {
                              // the wheel spins at least 6 seconds before it stops on the result
                              long interval;
                              long curTime = System.currentTimeMillis();
                              long delta = curTime - spinStartTime;
                              // Example: a reply 2500 ms after the tap gives 3500 ms, so the wheel
                              // stops 6000 ms after the tap; a reply after 7200 ms gives a fixed
                              // 1000 ms.
                              if (delta <= 6000) {
                                  interval = 6000 - delta;
                              } else {
                                  interval = 1000;
                              }

                              if (redeemDetail.getCode() == 0) {
                                  AppConfig.setRedeemConfig(redeemDetail.getRedeemRate(), redeemDetail.getRedeemMin(), redeemDetail.getRedeemMax());
                                  // The wheel config is compared by its string form and only
                                  // re-parsed when it differs, so the reward index below points
                                  // into an up-to-date rewardTexts.
                                  if (AppConfig.isRewardCfgChanged(redeemDetail.getLuckyWheelConfig().toString())) {
                                      AppConfig.setLuckyWheelConfig(redeemDetail.getLuckyWheelConfig().toString());
                                      AppConfig.parseTextItems();
                                      refreshWheel();
                                  }

                                  // A chance is used up only on a successful play; error codes and
                                  // network failures leave the count unchanged.
                                  adsCount--;
                                  PrefsUtil.putPreference("ads_count", adsCount);
                                  adsCountText.setText(getString(R.string.ay, adsCount));

                                  Observable.timer(interval, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                      @Override
                                      public void accept(Long t) {
                                          AppConfig.setCoins(redeemDetail.getCoins());
                                          // The coin total is updated at the moment the wheel
                                          // stops; Integer.parseInt throws NumberFormatException
                                          // if the reward index is not numeric.
                                          monkeyPanel.stopAt(Integer.parseInt(redeemDetail.getRewardIndex()));
                                      }
                                  });
                                  // show the reward dialog once the stop animation has finished
                                  Observable.timer(interval + 1800, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                      @Override
                                      public void accept(Long t) {
                                          rewardLocked = false;
                                          rewardButton.setBackgroundResource(rewardLocked ? R.drawable.ci : R.drawable.be);
                                          DebugLog.logInfo("Rewa" + AppConfig.rewardTexts.toString());
                                          // The same reward index selects the label for the
                                          // dialog, and getTotal is passed as its count.
                                          showDoubleDialog(AppConfig.rewardTexts.get(Integer.parseInt(redeemDetail.getRewardIndex())).getText(), redeemDetail.getTotal(), rewardLocked);
                                          if (spinCount < 3) {
                                              spinCount++;
                                          } else {
                                              spinCount = 0;
                                          }
                                      }
                                  });
                              } else {
                                  // The error toast appears at once, but the wheel still waits the
                                  // same interval before stopAt(-1) halts it without a reward
                                  // slot.
                                  ApiClient.showErrorToast(context, redeemDetail.getCode(), "/points/lucky");
                                  Observable.timer(interval, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                      @Override
                                      public void accept(Long t) {
                                          pointsText.setIntRange(currentPoints, AppConfig.coins).start();
                                          monkeyPanel.stopAt(-1);
                                      }
                                  });
                              }
                          }
                      }, new Consumer<Throwable>() {
                          @Override
                          public void accept(Throwable throwable) {
                              EventLogger.logErr("NetworkError : play", throwable.getMessage());
                              // Network failures skip the minimum spin time and use the fixed
                              // delay in onSpinError.
                              onSpinError();
                          }
                      }
                );
    }

    private void onRefresh() {

    }

    private void onSpinError() {
        Toast.makeText(context, R.string.e2, Toast.LENGTH_LONG).show();
        // After 1000 ms the points animate from the snapshot to the current coins, and the wheel
        // is stopped with -1.
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long t) {
                pointsText.setIntRange(currentPoints, AppConfig.coins).start();
                monkeyPanel.stopAt(-1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because showDoubleDialog, refreshWheel and the toasts all read context.
        context = this;
        setContentView(R.layout.a7);
        e.a(this).a();
        monkeyPanel = (LuckyMonkeyPanelView) findViewById(R.id.hj);
        playButton = (Button) findViewById(R.id.b9);
        pointsText = (RiseNumberTextView) findViewById(R.id.k0);
        spinCostText = (TextView) findViewById(R.id.o8);
        spinLoadingView = (LottieAnimationView) findViewById(R.id.ha);
        countDownView = (CountDownTimeView) findViewById(R.id.cu);
        rewardButton = (Button) findViewById(R.id.hy);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.a8);
        adsCountText = (TextView) findViewById(R.id.ni);
        hintText = (TextView) findViewById(R.id.nj);
        rootLayout = (RelativeLayout) findViewById(R.id.a9);
        // The countdown period comes from config minutes, and the same value fills the hint text
        // below.
        countDownView.setInterval(AppConfig.refreshIntervalMinutes);
        countDownView.start();
        // Runs after every view lookup, because it writes to several of them and asks the
        // countdown whether it is ready; listeners are bound only after adsCount has been loaded.
        refreshAdsCount();
        bindListeners();
        EventLogger.logViewShow("LuckyWheelActivity", "show");

        hintText.setText(getString(R.string.az, AppConfig.refreshIntervalMinutes));
        countDownView.setListener(new CountDownTimeView.OnCountDownListener() {
            @Override
            public void onFinish() {
                // Each finished countdown adds one chance, shows it and stores it in preferences.
                adsCount++;
                adsCountText.setText(getString(R.string.ay, adsCount));
                PrefsUtil.putPreference("ads_count", adsCount);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the activity is torn down.
        countDownView.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
        // Reloads the stored chance count and redraws coins and spin cost each time the screen
        // returns.
        refreshAdsCount();
    }
}
