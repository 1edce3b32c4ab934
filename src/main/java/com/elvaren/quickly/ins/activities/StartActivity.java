/*
 * Runs the launch screen and prepares app-wide state in AppConfig. On first install it shows an
 * intro image; a tap in a strip near the bottom opens a web page, and any other tap clears the
 * first-install flag and moves on. On later launches it shows a splash and goes home. In parallel
 * it restores or looks up identifiers on a background thread, asks once for phone-state
 * permission, restores coins and user id from preferences, and starts remote config loads. After
 * the identifier lookup, collectDeviceInfo runs, and it reports only when no user id is set.
 */
package com.elvaren.quickly.ins.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PhoneUtil;
import com.elvaren.quickly.ins.util.PrefsUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class StartActivity extends BaseActivity {

    /**
     * Request code sent with the phone-state permission request; onRequestPermissionsResult acts
     * only on results carrying this value.
     */
    private static int permissionRequestCode = 1;

    private ImageView splashImage;

    /**
     * Written by the touch listener on ACTION_UP and read by the click listener, so a click knows
     * where the finger lifted.
     */
    private boolean isBottomTapped = false;

    /**
     * The two listeners work in order: onTouch records the lift position first, then passes the
     * event to v.onTouchEvent, which is what fires the click that reads isBottomTapped.
     */
    private void showFirstInstallPage() {
        splashImage.setImageResource(R.drawable.fa);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomTapped) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Pro.html?alt=media&token=YOUR_DOWNLOAD_TOKEN")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    PrefsUtil.putPreference("isFirstInstall", false);
                    goHome();
                }
            }
        });

        splashImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Remember whether the touch ended in the strip near the bottom middle of the image.
                    RectF textRectf = new RectF(v.getWidth() / 3, v.getHeight() * 0.9F, v.getWidth() / 3 * 2, v.getHeight() * 0.95F);
                    if (textRectf.contains(event.getX(), event.getY())) {
                        isBottomTapped = true;
                    } else {
                        isBottomTapped = false;
                    }
                }
                // Returning the view's own handling keeps normal click detection working;
                // consuming the event here would stop onClick from firing.
                return v.onTouchEvent(event);
            }
        });
    }

    /**
     * Runs on the background thread that delivers fetchAdvertisingId's result, after gaid and
     * androidId are stored. For IMEI, country code and carrier, a stored non-empty value is
     * reused; otherwise the value is read from the phone and saved for next time.
     */
    private void collectDeviceInfo() {
        EventLogger.reportInstallApp(getApplicationContext());
        if (AppConfig.userId == 0) {
            EventLogger.logLanguage(PhoneUtil.getLocale());
            String countryCode;
            String carrier;
            String imei;
            if (!PrefsUtil.hasPreference("imei") || TextUtils.isEmpty((String) PrefsUtil.getPreference("imei", ""))) {
                imei = PhoneUtil.getDeviceImei(this);
                PrefsUtil.putPreference("imei", imei);
            } else {
                imei = (String) PrefsUtil.getPreference("imei", "");
            }
            if (!PrefsUtil.hasPreference("countrycode") || TextUtils.isEmpty((String) PrefsUtil.getPreference("countrycode", ""))) {
                countryCode = PhoneUtil.getSimCountry(this);
                PrefsUtil.putPreference("countrycode", countryCode);
            } else {
                countryCode = (String) PrefsUtil.getPreference("countrycode", "");
            }
            if (!PrefsUtil.hasPreference("carrier") || TextUtils.isEmpty((String) PrefsUtil.getPreference("carrier", ""))) {
                carrier = PhoneUtil.getCarrierName(this);
                PrefsUtil.putPreference("carrier", carrier);
            } else {
                carrier = (String) PrefsUtil.getPreference("carrier", "");
            }
            AppConfig.imei = imei;
            AppConfig.countryCode = countryCode;
            AppConfig.carrier = carrier;

            // Subscribing with no consumer starts the session request and discards whatever it
            // emits.
            LuckyApi.initSession().observeOn(Schedulers.newThread()).subscribe();
        }
    }

    private void goHome() {
        // The token is read once here, before the delayed navigation.
        AppConfig.fcmToken = FirebaseInstanceId.getInstance().getToken();
        // After one second the home screen is started on the main thread and this activity
        // finishes. A launch intent carrying a "message" extra has that text passed on as
        // "messageBody".
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                Intent launchIntent = getIntent();

                Intent i = new Intent(StartActivity.this, HomeActivity.class);

                if (launchIntent.hasExtra("message")) {
                    EventLogger.logFirebaseCloudMsg("background", "ToPlacardActivity");
                    EventLogger.logViewShow("NotificationBar", "FMC background");
                    i.putExtra("messageBody", launchIntent.getStringExtra("message"));
                }
                startActivity(i);
                finish();
            }
        });

        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(Schedulers.newThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {

            }
        });
    }

    /**
     * Observable.just("") only triggers the flatMap. With subscribeOn(newThread) the blocking
     * advertising-id call runs off the main thread. A Play services or IO failure leaves advertId
     * empty instead of ending the stream, so collectDeviceInfo still runs.
     */
    private void fetchAdvertisingId() {
        final Observable<String> idLookupStart = Observable.just("");
        Observable<Boolean> idLookup = idLookupStart.flatMap(new Function<String, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(String s) throws GooglePlayServicesNotAvailableException, IOException {
                String advertId = "";
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    advertId = idInfo.getId();
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    // Without Play services there is no GAID: it goes on as empty.
                    EventLogger.logErr("GaidError", e.toString());
                }
                String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (advertId != null) {
                    if (TextUtils.isEmpty(advertId)) {
                        EventLogger.logErr("GaidError", "AdvertisingIdClientId is empty");
                    }
                }
                if (androidId != null) {
                    if (TextUtils.isEmpty(androidId)) {
                        EventLogger.logErr("GaidError", "AndroidId is empty");
                    }
                }

                // Stored so a later onCreate can restore both ids from preferences and skip this
                // lookup when they are non-empty.
                PrefsUtil.putPreference("gaid", advertId);
                AppConfig.gaid = advertId;
                PrefsUtil.putPreference("android_id", androidId);
                AppConfig.androidId = androidId;
                return Observable.just(true);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread());
        // Device info is collected only after both ids have been written to AppConfig and
        // preferences.
        idLookup.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                collectDeviceInfo();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        splashImage = (ImageView) findViewById(R.id.p3);
        AppConfig.locale = PhoneUtil.getLocale();
        // Defaults to true, so a fresh install with no stored flag shows the intro page.
        boolean isFirstInstall = (boolean) PrefsUtil.getPreference("isFirstInstall", true);
        if (isFirstInstall) {
            showFirstInstallPage();
        } else {
            splashImage.setImageResource(R.drawable.f_);
            splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goHome();
        }
        EventLogger.logViewShow("StartActivity", "");
        // Both values are restored only when both keys exist; otherwise AppConfig keeps its
        // current values.
        if (PrefsUtil.hasPreference("gaid") && PrefsUtil.hasPreference("android_id")) {
            AppConfig.gaid = (String) PrefsUtil.getPreference("gaid", "");
            AppConfig.androidId = (String) PrefsUtil.getPreference("android_id", "");
        }
        // userId is read here before the stored uid is applied further down, so it reflects
        // whatever AppConfig already holds at this point.
        final boolean idsMissing = TextUtils.isEmpty(AppConfig.gaid) || TextUtils.isEmpty(AppConfig.androidId) || AppConfig.userId <= 0;
        // The flag is written before the dialog appears, so the dialog shows only on the first
        // launch, whichever button is pressed.
        if (PrefsUtil.hasPreference("isPermiss")) {
            if (idsMissing) {
                fetchAdvertisingId();
            }
        } else {
            PrefsUtil.putPreference("isPermiss", true);
            PhoneUtil.showConfirmDialog(StartActivity.this, getString(R.string.bo), new PhoneUtil.DialogListener() {
                @Override
                public void onConfirm() {
                    // Marked not granted until the result arrives; onRequestPermissionsResult then
                    // sets the real value and runs the lookup.
                    AppConfig.setPhoneStateGranted(false);
                    PhoneUtil.requestPhoneStatePermission(StartActivity.this, permissionRequestCode);
                }

                @Override
                public void onCancel() {
                    // The lookup runs only when an id is missing, matching the path taken when the
                    // dialog was already shown.
                    if (idsMissing) {
                        fetchAdvertisingId();
                    }
                    EventLogger.logPermission(AppConfig.phoneStateGranted + "", "StartActivityOnCancel");
                }
            });
        }
        LuckyApi.loadConfig().observeOn(Schedulers.newThread()).subscribe();
        // The uid block below sets the reward flag again, so its result wins. With coins stored
        // but no uid, rewards end up enabled with the stored coin count.
        if (PrefsUtil.hasPreference("coins")) {
            AppConfig.setRewardEnabled(false);
            AppConfig.setCoins((int) PrefsUtil.getPreference("coins", 0));
        } else {
            AppConfig.setRewardEnabled(true);
            AppConfig.setCoins(0);
        }
        if (PrefsUtil.hasPreference("uid")) {
            AppConfig.setRewardEnabled(false);
            AppConfig.setUserId((int) PrefsUtil.getPreference("uid", 0));
        } else {
            AppConfig.setRewardEnabled(true);
        }
        // isFirstLaunch changes only when the preference exists; otherwise it keeps its current
        // value.
        if (PrefsUtil.hasPreference("isFirstMoney")) {
            AppConfig.isFirstLaunch = (boolean) PrefsUtil.getPreference("isFirstMoney", false);
        }
        AppConfig.markFirstWarningShown();
        AppConfig.markInvited();
        // The play config is fetched only when none is cached under "luckywheelcfg".
        if (!PrefsUtil.hasPreference("luckywheelcfg")) {
            LuckyApi.loadPlayConfig().observeOn(Schedulers.newThread()).subscribe();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays and counts as denied.
        boolean granted = grantResults.length > 0;
        // Only a denied READ_PHONE_STATE clears the flag; other denied permissions are ignored.
        // For example, [READ_PHONE_STATE] with [DENIED] gives false.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    granted = false;
                }
            }
        }
        // Whether or not permission was granted, the identifier lookup runs once the matching
        // result arrives.
        if (requestCode == permissionRequestCode) {
            if (granted) {
                AppConfig.setPhoneStateGranted(true);
            } else {
                AppConfig.setPhoneStateGranted(false);
            }
            fetchAdvertisingId();
        }
        // Logged for every request code, after any update to the granted flag.
        EventLogger.logPermission(AppConfig.phoneStateGranted + "", "StartActivityOnClickOk");
    }
}
