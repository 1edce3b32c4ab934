/*
 * Shows the user's coin balance and its dollar value, offers a two-column grid of eight gift-card
 * rewards, and redeems the chosen one. onCreate inflates the layout, then initViews builds the
 * list, updateAmountViews fills the balance labels, and setListeners wires the buttons;
 * setListeners must come after initViews because it uses the adapter and views that initViews
 * creates. The withdraw button either asks for READ_PHONE_STATE or goes straight to redeem, and
 * onRequestPermissionsResult calls redeem again after a grant. redeem caches device details in
 * preferences and AppConfig, checks the selection and the balance, sends the account typed into an
 * input dialog, and opens LuckyScheduleActivity on success.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.b.a.e;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.adapters.GiftCardAdapter;
import com.elvaren.quickly.ins.bean.GiftCardBean;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.RiseNumberTextView;
import com.elvaren.quickly.ins.lucky.model.RedeemResponse;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PhoneUtil;
import com.elvaren.quickly.ins.util.PrefsUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WithDrawActivity extends BaseActivity{

    /**
     * Request code for the phone-state permission request; onRequestPermissionsResult acts on a
     * result only when its code equals this value.
     */
    private static int REQUEST_PHONE_STATE = 1;
    private static int RESERVED_REQUEST_CODE = 22;
    /**
     * Set to this activity in onCreate; the toasts and dialogs in the listeners and callbacks use
     * it, so it is null before onCreate runs.
     */
    private Context context;
    private ImageView closeButton;
    private RecyclerView rewardList;
    /**
     * The reward that redeem spends; initViews starts it at the $2 amazon card worth 20000 points,
     * and any card click replaces it.
     */
    private GiftCardBean selectedReward;
    private GiftCardAdapter rewardAdapter;
    private RelativeLayout withdrawButton;
    private RiseNumberTextView moneyText, coinsText;
    private LottieAnimationView loadingView;
    /**
     * Input dialog opened by redeem, kept so that onSubmit can dismiss it after sending the
     * request.
     */
    private android.support.v7.app.AlertDialog confirmDialog;

    /**
     * Packs the redeem result into extras for LuckyScheduleActivity. The money gets a "$ " prefix
     * and the numeric id becomes a string, so an amount of "2" and an id of 57 arrive as "$ 2" and
     * "57".
     */
    private void startLuckyScheduleActivity(String account, String money, String arrivetime, String createtime, int progress, int redeemId) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("money", "$ " + money);
        bundle.putString("arrivetime", arrivetime);
        bundle.putString("createtime", createtime);
        bundle.putInt("redeemProgress", progress);
        bundle.putString("redeemId", "" + redeemId);
        Intent intent = new Intent(context, LuckyScheduleActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Looks up the views and builds the fixed reward list. Each amount is offered by both brands
     * at 10000 points per dollar, so 0.5 costs 5000 and 10 costs 100000; only the $2 amazon card
     * gets the extra true argument.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.ex);
        moneyText = (RiseNumberTextView) findViewById(R.id.jz);
        coinsText = (RiseNumberTextView) findViewById(R.id.k0);
        rewardList = (RecyclerView) findViewById(R.id.jg);
        withdrawButton = (RelativeLayout) findViewById(R.id.bm);
        loadingView = (LottieAnimationView) findViewById(R.id.hh);

        List<GiftCardBean> rewards = new ArrayList<>();
        rewards.add(new GiftCardBean("amazon", "0.5", 5000));
        rewards.add(new GiftCardBean("paypal", "0.5", 5000));
        rewards.add(new GiftCardBean("amazon", "2", 20000, true));
        rewards.add(new GiftCardBean("paypal", "2", 20000));
        rewards.add(new GiftCardBean("amazon", "5", 50000));
        rewards.add(new GiftCardBean("paypal", "5", 50000));
        rewards.add(new GiftCardBean("amazon", "10", 100000));
        rewards.add(new GiftCardBean("paypal", "10", 100000));

        // Index 2 is the $2 amazon card, the one built with the true flag, so a redeem made
        // without any click spends 20000 points.
        selectedReward = rewards.get(2);
        rewardAdapter = new GiftCardAdapter();
        rewardAdapter.setItems(rewards);
        // Two columns with the cards added in alternating brand order put amazon on the left and
        // paypal on the right, with one amount per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rewardList.setAdapter(rewardAdapter);
        rewardList.addItemDecoration(new GiftCardAdapter.SpacingDecoration(25));
        rewardList.setLayoutManager(layoutManager);
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A card click only records the bean; nothing is sent until the withdraw button is
        // pressed.
        rewardAdapter.setListener(new GiftCardAdapter.OnCardClickListener() {

            @Override
            public void onCardClick(GiftCardAdapter.GiftCardViewHolder viewHolder, GiftCardBean bean) {
                selectedReward = bean;
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before API 23 permissions are granted at install, so the runtime check happens
                // only on 23 and above; without the permission a confirm dialog is shown instead
                // of calling redeem.
                if (Build.VERSION.SDK_INT >= 23 && android.support.v4.content.ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    PhoneUtil.showConfirmDialog(WithDrawActivity.this, getString(R.string.bo), new PhoneUtil.DialogListener() {
                        @Override
                        public void onConfirm() {
                            // The phone-state flag is cleared before asking. onRequestPermissionsResult
                            // sets it back to true only on a grant.
                            AppConfig.setPhoneStateGranted(false);
                            PhoneUtil.requestPhoneStatePermission(WithDrawActivity.this, REQUEST_PHONE_STATE);
                        }

                        @Override
                        public void onCancel() {
                            // Declining shows the message dialog and logs the current flag; redeem
                            // is not called.
                            LuckyDialogs.showCompactMessageDialog(WithDrawActivity.this, getString(R.string.cd), true);
                            EventLogger.logPermission("" + AppConfig.phoneStateGranted, "WithDrawActivityOnCancel");
                        }
                    });
                } else {
                    // With the permission already held, or on older systems, redeem runs at once.
                    redeem();
                }
            }
        });
    }

    /**
     * Collects device details, then validates and sends a redeem request. The token upload and the
     * fetchPoints call are started before the selection and balance checks, so they run even when
     * those checks return early.
     */
    private void redeem() {
        // The token is fetched and uploaded only while fcmToken is empty. The success result is
        // ignored, and failures are only logged.
        if (TextUtils.isEmpty(AppConfig.fcmToken)) {
            // The "" + concatenation turns a null token into the text "null", which is not empty,
            // so later calls skip this block.
            AppConfig.fcmToken = "" + FirebaseInstanceId.getInstance().getToken();
            LuckyApi.updateToken(context, AppConfig.fcmToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            DebugLog.logError(e.getMessage());
                            EventLogger.logErr("updateToken", e.getMessage());
                        }
                    });
        }
        // Each of imei, country code and carrier is read from preferences and fetched from the
        // phone only when the key is missing or its value empty, then saved, so later calls reuse
        // the stored value.
        String imei = (String) PrefsUtil.getPreference("imei", "");
        if (!PrefsUtil.hasPreference("imei") || TextUtils.isEmpty(imei)) {
            imei = PhoneUtil.getDeviceImei(context);
            PrefsUtil.putPreference("imei", imei);
        }
        String countryCode = (String) PrefsUtil.getPreference("countrycode", "");
        if (!PrefsUtil.hasPreference("countrycode") || TextUtils.isEmpty(countryCode)) {
            countryCode = PhoneUtil.getSimCountry(context);
            PrefsUtil.putPreference("countrycode", countryCode);
        }
        String carrier = (String) PrefsUtil.getPreference("carrier", "");
        if (!PrefsUtil.hasPreference("carrier") || TextUtils.isEmpty(carrier)) {
            carrier = PhoneUtil.getCarrierName(context);
            PrefsUtil.putPreference("carrier", carrier);
        }
        // Copied into AppConfig on every call, whether read from preferences or freshly fetched.
        AppConfig.imei = imei;
        AppConfig.countryCode = countryCode;
        AppConfig.carrier = carrier;
        
        // Subscribed with no handlers and not awaited, so the check below uses the coins AppConfig
        // already holds.
        LuckyApi.fetchPoints()
                .observeOn(Schedulers.newThread())
                .subscribe();

        if (selectedReward == null) {
            Toast.makeText(context, R.string.d2, Toast.LENGTH_SHORT).show();
            return;
        }
        // Coins must cover the card's points. With 15000 coins the $2 card (20000) is refused with
        // a toast, while the $0.5 card (5000) passes.
        if (AppConfig.coins < selectedReward.getPoints()) {
            Toast.makeText(context, R.string.cc, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is kept in confirmDialog so onSubmit can close it; an empty input returns
        // early and leaves the dialog open.
        confirmDialog = LuckyDialogs.showInputDialog(context, new LuckyDialogs.InputCallback() {

            @Override
            public void onSubmit(final String input) {
                // Logs the input, balance and amount joined with &, for example "user&25000&2",
                // before the empty check, so empty submits are logged too.
                EventLogger.logRedeem("click redeem btn", input + "&" + AppConfig.coins + "&" + selectedReward.getAmount());
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(WithDrawActivity.this, R.string.bt, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading view shown here is hidden again in both the success consumer and the
                // error consumer.
                loadingView.setVisibility(View.VISIBLE);
                LuckyApi.redeem(WithDrawActivity.this.context, "" + selectedReward.getBrand(), input, selectedReward.getAmount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RedeemResponse>() {
                            @Override
                            public void accept(RedeemResponse response) {
                                // A non-zero code means the server refused: a toast is shown for
                                // the code, and codes 21 and 23 also show the server's message in
                                // a dialog.
                                if (response.getCode() != 0) {
                                    ApiClient.showErrorToast(WithDrawActivity.this.context, response.getCode(), "/points/redeem");
                                    if (response.getCode() == 21 || response.getCode() == 23) {
                                        LuckyDialogs.showCompactMessageDialog(context, response.getMessage(), true);
                                    }
                                } else {
                                    // On code 0 the balance from the reply replaces the local
                                    // coins before the labels are redrawn; then the schedule
                                    // screen opens with the typed account.
                                    AppConfig.setCoins(response.getBalance());
                                    Toast.makeText(context, R.string.d6, Toast.LENGTH_SHORT).show();
                                    updateAmountViews();
                                    startLuckyScheduleActivity(input, selectedReward.getAmount(), response.getArriveTime(), response.getCreateTime(), response.getProgress(), response.getRedeemId());
                                }
                                loadingView.setVisibility(View.GONE);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                DebugLog.logError(e.getMessage());
                                EventLogger.logErr("GetRepostRewards", e.getMessage());
                                loadingView.setVisibility(View.GONE);
                                Toast.makeText(context, R.string.e2, Toast.LENGTH_LONG).show();
                            }
                        });

                // These run right after the request is subscribed, not when it finishes, so the
                // dialog closes while the loading view is still visible.
                hideKeyboard();
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * HIDE_IMPLICIT_ONLY asks the input service to hide the keyboard only if it was shown
     * implicitly, so a keyboard the user opened explicitly can stay on screen.
     */
    private void hideKeyboard() {
        // hide the soft keyboard if a view has focus
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Redraws both labels from AppConfig.coins at 10000 coins per dollar, so 25000 coins show as
     * "2.50" and "25,000".
     */
    private void updateAmountViews() {
        DecimalFormat df = new DecimalFormat("0.00");
        moneyText.setText(df.format(AppConfig.coins/10000.0f));
        DecimalFormat dfm = new DecimalFormat("#,###");
        coinsText.setText(dfm.format(AppConfig.coins));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        // Set before initViews and setListeners, whose listeners and callbacks show toasts and
        // dialogs through it.
        context = this;

        EventLogger.logViewShow("WithDrawActivity", "show");
        e.a(this).a();
        initViews();
        updateAmountViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant counts as failed if READ_PHONE_STATE appears and was denied, or if the result
        // is empty (an interrupted request). One without that permission leaves granted true.
        boolean granted = grantResults.length > 0;
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                granted = false;
            }
        }
        // Only the phone-state request code leads to redeem or to the refusal dialog; results with
        // any other code still reach the log call below.
        if (requestCode == REQUEST_PHONE_STATE) {
            if (granted) {
                AppConfig.setPhoneStateGranted(true);
                // After a grant the click is replayed by calling redeem directly instead of going
                // through the button handler, so the permission check is not repeated.
                redeem();
            } else {
                LuckyDialogs.showCompactMessageDialog(this, getString(R.string.cd), true);
                AppConfig.setPhoneStateGranted(false);
            }
        }
        EventLogger.logPermission("" + AppConfig.phoneStateGranted, "WithDrawActivityOnClickOk");
    }
}
