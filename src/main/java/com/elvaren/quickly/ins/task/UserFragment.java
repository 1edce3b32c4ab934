/*
 * Shows the user's account page: the coin balance and its money value, the user id and the SIM
 * country, plus menu rows that open other screens or dialogs and log a click event for each tap.
 * onAttach stores the host HomeActivity and onCreateView stores the context before initViews wires
 * the listeners, because the listeners use both. The check-update row asks the server and chooses
 * a dialog from the reply's type. The SIM row asks for phone-state permission when needed and then
 * loads and uploads device info. setUserVisibleHint, onResume and onPause share visibleStartMillis
 * and visibleTracking to log how long the page was shown.
 */
package com.elvaren.quickly.ins.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.activities.RepostedActivity;
import com.elvaren.quickly.ins.activities.UnlockActivity;
import com.elvaren.quickly.ins.rating.RateHelper;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.model.RedeemRecord;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PhoneUtil;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.ShareHelper;
import com.elvaren.quickly.ins.util.TimeUtils;
import com.elvaren.quickly.ins.lucky.RiseNumberTextView;
import com.elvaren.quickly.ins.lucky.activity.FriManagerActivity;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.activity.InviteFriendsActivity;
import com.elvaren.quickly.ins.lucky.activity.RulesActivity;
import com.elvaren.quickly.ins.lucky.activity.WithDrawActivity;

import java.text.DecimalFormat;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class UserFragment extends Fragment {

    /**
     * Shows AppConfig.coins as a plain count; onResume refreshes it.
     */
    private RiseNumberTextView balanceNumberView;
    /**
     * Shows the coins divided by 10000 with two decimals, so 25000 coins reads "2.50".
     */
    private RiseNumberTextView moneyNumberView;

    private TextView userIdText, simInfoText;
    private Context context;

    /**
     * Set in onAttach by casting the host, so this fragment can only sit in a HomeActivity.
     * Feedback, rating, switching tabs and the permission request all go through it.
     */
    private HomeActivity homeActivity;

    /**
     * Start of the current visible span in epoch milliseconds. It is valid only while
     * visibleTracking is true.
     */
    private long visibleStartMillis;
    /**
     * Stays true from a "show" event until its duration is logged. This keeps onPause and a hidden
     * hint from logging the same span twice, or logging a span that never started.
     */
    private boolean visibleTracking;

    private RelativeLayout rowLayout;

    /**
     * Request code for the phone-state permission request. onRequestPermissionsResult compares
     * against it to know the result belongs to this flow.
     */
    private static int permissionRequestCode = 1;

    /**
     * Must run after context and homeActivity are set, since every listener below reads one of
     * them when clicked.
     */
    private void initViews(View rootView) {
        userIdText = rootView.findViewById(R.id.oi);
        simInfoText = rootView.findViewById(R.id.oh);
        balanceNumberView = rootView.findViewById(R.id.k0);
        moneyNumberView = rootView.findViewById(R.id.jz);


        rootView.findViewById(R.id.ho).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback is started with an empty string argument.
                homeActivity.sendFeedback("");
                EventLogger.logClickUser("ClickMenuFeedback");
            }
        });

        rootView.findViewById(R.id.hu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(context, "UserFragment");
                EventLogger.logClickUser("ClickMenuShare");
            }
        });

        rootView.findViewById(R.id.ow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClickUserImage("ClickUserImage");
            }
        });

        rootView.findViewById(R.id.hr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.showRatingDialog();
                EventLogger.logClickUser("ClickMenuRateUs");
            }
        });

        rootView.findViewById(R.id.hp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page in whatever app handles the link. FLAG_ACTIVITY_NEW_TASK
                // lets it start in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/Pro.html?alt=media&token=YOUR_FIREBASE_TOKEN"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.logClickUser("ClickMenuPrivacy");
            }
        });

        rootView.findViewById(R.id.ht).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RulesActivity.class));
                EventLogger.logClickUser("ClickKnowRules");
            }
        });

        rowLayout = rootView.findViewById(R.id.ka);

        rootView.findViewById(R.id.br).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WithDrawActivity.class));
                EventLogger.logClickUser("Clickredeem");
            }
        });

        rootView.findViewById(R.id.bj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, HistoryActivity.class));
                EventLogger.logClickUser("Clickhistory");
            }
        });

        rootView.findViewById(R.id.hq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries the action "play" in addition to the target class.
                startActivity(new Intent(getActivity(), UnlockActivity.class)
                        .setAction("play"));
                EventLogger.logClickUser("ClickUnlock");
            }
        });

        rootView.findViewById(R.id.hs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RepostedActivity.class));
                EventLogger.logClickUser("ClickRepost");
            }
        });

        rootView.findViewById(R.id.hn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClickUser("ClickCheckUpdate");
                // The request runs on the io scheduler and the result is delivered on the main
                // thread, so the dialogs and toast below can touch the UI.
                LuckyApi.checkVersion().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RedeemRecord>() {
                            @Override
                            public void accept(RedeemRecord redeemRecord) {
                                // Only a reply with code 0 is acted on; any other code does
                                // nothing. Types 2 and 3 turn premium on before their dialog, type
                                // 1 shows the thanks dialog with the flag true and leaves premium
                                // unchanged, and any other type only shows a toast.
                                if (redeemRecord.getCode() == 0) {
                                    if (redeemRecord.getType() == 2) {
                                        AppConfig.isPremium = true;
                                        RateHelper.showThanksDialog(context, redeemRecord.getMessage(), false);
                                    } else if (redeemRecord.getType() == 1) {
                                        RateHelper.showThanksDialog(context, redeemRecord.getMessage(), true);
                                    } else if (redeemRecord.getType() == 3) {
                                        AppConfig.isPremium = true;
                                        RateHelper.showRateDialog(context, redeemRecord.getMessage(), redeemRecord.getLink(), false);
                                    } else {
                                        Toast.makeText(context, R.string.c4, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A failed request is only logged; the user sees nothing.
                                EventLogger.logErr("updateError", throwable.getMessage());
                            }
                        });
            }
        });

        rootView.findViewById(R.id.be).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClickUser("ClickEarnMoney");
                // Switches the host activity to its task tab instead of starting a new screen.
                homeActivity.selectTaskTab();
            }
        });


        rootView.findViewById(R.id.bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, InviteFriendsActivity.class));
                EventLogger.logClickUser("ClickInviteFriends");
            }
        });

        rootView.findViewById(R.id.bh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FriManagerActivity.class));
                EventLogger.logClickUser("ClickFriend");
            }
        });


        TextView tv = rootView.findViewById(R.id.nx);
        tv.setText("V 1.1.689");


        // This area and the next one both open the history screen and differ only in the logged
        // event name.
        rootView.findViewById(R.id.gw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClickUser("Click UserriseMoneyTextView");
                startActivity(new Intent(getActivity(),HistoryActivity.class));
            }
        });

        rootView.findViewById(R.id.gx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClickUser("Click UserriseNumberTextView");
                startActivity(new Intent(getActivity(),HistoryActivity.class));
            }
        });

        // A tap does something only while getSimCountry reports "NoSim".
        simInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSimCountry answers "NoSim" while the country is unknown; a known one needs nothing.
                if (TextUtils.equals(PhoneUtil.getSimCountry(context), "NoSim")) {
                    // Below Android M there are no runtime permissions, so the code goes straight
                    // to loadDeviceInfo. It does the same when the permission is already granted.
                    // The check uses the application instance as its context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        PhoneUtil.showConfirmDialog(context, getString(R.string.bo), new PhoneUtil.DialogListener() {
                            @Override
                            public void onConfirm() {
                                // The grant flag is cleared before the system request. The request
                                // goes through the host activity with permissionRequestCode.
                                AppConfig.setPhoneStateGranted(false);
                                PhoneUtil.requestPhoneStatePermission(homeActivity, permissionRequestCode);
                            }

                            @Override
                            public void onCancel() {
                                // Declining the explanation shows a message dialog and logs the
                                // current grant flag. No permission request is made.
                                LuckyDialogs.showCompactMessageDialog(context, getString(R.string.cd), true);
                                EventLogger.logPermission("" + AppConfig.phoneStateGranted, "WithDrawActivityOnCancel");
                            }
                        });
                    } else {
                        loadDeviceInfo();
                    }
                }
            }
        });
    }

    /**
     * Reads the cached device info (or queries and caches it), stores it in the
     * app config and sends it to the server.
     */
    private void loadDeviceInfo() {
        // Each of the three values counts as cached only if its key exists and holds a non-empty
        // string. Otherwise it is queried from the phone and written back. An empty query result
        // is stored too, but it is queried again next time because empty counts as a miss.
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
        // The values are copied into the shared AppConfig fields, where other code reads them.
        AppConfig.imei = imei;
        AppConfig.countryCode = countryCode;
        AppConfig.carrier = carrier;
        // Subscribing starts the request. No result or error handler is attached here, so the
        // reply is not used by this fragment.
        LuckyApi.fetchPoints().observeOn(Schedulers.newThread()).subscribe();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bg, container, false);
        // Captured before initViews because its listeners use this context when clicked.
        context = getContext();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleTracking) {
            visibleTracking = false;
            // Turns the elapsed milliseconds into minutes as a string, so 90000 ms is logged as
            // "1.5", along with a bucket from TimeUtils.
            long duration = System.currentTimeMillis() - visibleStartMillis;
            EventLogger.logViewShowTime("UserFragment", duration / 60000.0 + "",
                    TimeUtils.getDurationBucket(duration));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denied READ_PHONE_STATE counts as failure; denials of any other permission in the
        // same result are ignored. An interrupted request delivers empty arrays and counts as denied.
        boolean allIsSucc = grantResults.length > 0;
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            boolean isSucc = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!isSucc && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                allIsSucc = false;
            }
        }
        // The phone-state grant (AppConfig.setPhoneStateGranted) is stored only for this fragment's
        // request code, but the permission event below is logged for every code.
        if (requestCode == permissionRequestCode) {
            if (allIsSucc) {
                AppConfig.setPhoneStateGranted(true);
                // A granted permission triggers loadDeviceInfo right away, so the device values
                // get cached and uploaded.
                loadDeviceInfo();
            } else {
                // On denial for this request code, the user sees the explanation message and the
                // grant flag stays false.
                LuckyDialogs.showCompactMessageDialog(context, getString(R.string.cd), true);
                AppConfig.setPhoneStateGranted(false);
            }
        }
        EventLogger.logPermission("" + AppConfig.phoneStateGranted, "WithDrawActivityOnClickOk");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks let onResume run safely if the views were never inflated. Values are re-read
        // from AppConfig on every resume, so changes made on other screens show up here.
        if (balanceNumberView != null) {
            balanceNumberView.setText(AppConfig.coins + "");
        }
        if (moneyNumberView != null) {
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
            // Uses the same ratio as the label above: 12300 coins gives 1.23 and is padded to two
            // decimals.
            String moneyText = df.format(AppConfig.coins / 10000.0f);//返回的是String类型的
            moneyNumberView.setText(moneyText);
        }
        if (userIdText != null) {
            userIdText.setText("U_" + AppConfig.userId);
        }
        if (simInfoText != null) {
            String countryCode = PhoneUtil.getSimCountry(context);
            // An empty country shows "unKnown" with an end drawable. A known country is
            // upper-cased and the drawable is cleared, so the icon goes away on a later resume
            // once the country is known.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "unKnown";
                simInfoText.setText(context.getString(R.string.b9, countryCode));
                Drawable drawable = context.getResources().getDrawable(R.drawable.ej);
                simInfoText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                simInfoText.setText(context.getString(R.string.b9, countryCode.toUpperCase()));
                simInfoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // Tracking restarts only when the fragment is marked visible, and the start time is reset
        // even if a span was already open.
        if (getUserVisibleHint()) {
            visibleStartMillis = System.currentTimeMillis();
            EventLogger.logViewShow("UserFragment", "onResume show");
            visibleTracking = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts a new span. Becoming hidden logs the open span's duration in
        // minutes the same way onPause does, and only if one was started.
        if (isVisibleToUser) {
            visibleStartMillis = System.currentTimeMillis();
            EventLogger.logViewShow("UserFragment", "setUserVisibleHint show");
            visibleTracking = true;
        } else {
            if (visibleTracking) {
                visibleTracking = false;
                long duration = System.currentTimeMillis() - visibleStartMillis;
                EventLogger.logViewShowTime("UserFragment", duration / 60000.0 + "",
                        TimeUtils.getDurationBucket(duration));
            }
        }
    }
}
