package com.elvaren.quickly.ins.firebasepush;

import b.a.a.b.a_2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.PrefsUtil;

public class ECFCMTokenRefreshService extends FirebaseInstanceIdService {

    private float retryDelay = 0.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        String refreshedToken;
        if (PrefsUtil.hasPreference("firebasetonken")) {
            refreshedToken = (String) PrefsUtil.getPreference("firebasetonken", "");
        } else {
            // Whatever getToken returns is cached and reused on later starts.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            PrefsUtil.putPreference("firebasetonken", refreshedToken);
        }
        sendTokenToServer(refreshedToken);
    }

    @Override
    public void onTokenRefresh() {
        // A refresh sends the new token, but the cached preference is left unchanged.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();//刷新firebase的token
        DebugLog.logInfo("onTokenRefresh");
        sendTokenToServer(refreshedToken);
    }

    /**
     * Shares AppConfig.promoText with ECFCMMSGService.onNewToken. The upload result is ignored.
     */
    private void sendTokenToServer(String token) {
        AppConfig.promoText = token;
        DebugLog.logInfo("sendFCMTokenToServer");
        LuckyApi.updateToken(getApplicationContext(), AppConfig.promoText)
                .b(b.a.i.a_2.b())
                .a(a_2.a())
                .a(new b.a.e.d<Boolean>() {
                    @Override
                    public void a(Boolean result) {
                    }
                }, new b.a.e.d<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        DebugLog.logError(throwable.getMessage());
                    }
                });
    }
}
