/*
 * Keeps the server's copy of the FCM token current through the older FirebaseInstanceIdService
 * callbacks. On create it sends the token cached in preferences, or fetches one from
 * FirebaseInstanceId and caches it first; on refresh it always fetches and caches the new token.
 * Both paths end in sendTokenToServer, which sets AppConfig.fcmToken and uploads it in the
 * background.
 */
package com.elvaren.quickly.ins.firebasepush;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.PrefsUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class ECFCMTokenRefreshService extends FirebaseInstanceIdService {

    private float retryDelay = 0.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        String refreshedToken;
        // The cached value wins, so a token saved by ECFCMMSGService.onNewToken or an earlier
        // refresh is resent on every create without asking FirebaseInstanceId again.
        if (PrefsUtil.hasPreference("firebasetonken")) {
            refreshedToken = (String) PrefsUtil.getPreference("firebasetonken", "");
        } else {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            PrefsUtil.putPreference("firebasetonken", refreshedToken);
        }
        sendTokenToServer(refreshedToken);
    }

    @Override
    public void onTokenRefresh() {
        // A refresh sends the new token and caches it for later starts.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();//刷新firebase的token
        PrefsUtil.putPreference("firebasetonken", refreshedToken);
        DebugLog.logInfo("onTokenRefresh");
        sendTokenToServer(refreshedToken);
    }

    /**
     * Shares AppConfig.fcmToken with ECFCMMSGService.onNewToken. The upload result is ignored.
     */
    private void sendTokenToServer(String token) {
        AppConfig.fcmToken = token;
        DebugLog.logInfo("sendFCMTokenToServer");
        // The application context is used because this class keeps no context field; an upload
        // failure is only logged and not retried.
        LuckyApi.updateToken(getApplicationContext(), AppConfig.fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DebugLog.logError(throwable.getMessage());
                    }
                });
    }
}
