/*
 * Handles incoming Firebase Cloud Messaging messages and newly issued registration tokens. A data
 * payload whose "schemes" value contains "redeem" is logged as two events and shown as a
 * notification built from its title, msg and timestamp, and a "custom" JSON marked "isOnesingal"
 * has its nested shortcode logged. A notification payload is only logged. A new token is stored in
 * AppConfig.fcmToken and preferences, then uploaded through LuckyApi.updateToken on the io
 * scheduler, with the result observed on the main thread and failures only logged.
 */
package com.elvaren.quickly.ins.firebasepush;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.NotificationHelper;
import com.elvaren.quickly.ins.util.PrefsUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ECFCMMSGService extends FirebaseMessagingService {

	private Context context;

	private int[] ids = {1};

	@Override
	public void onCreate() {
		super.onCreate();
		// Both callbacks below use this field, so they depend on onCreate having run first, which
		// the service lifecycle provides.
		context = this;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		DebugLog.logInfoDetail("ECFCMMSGService", "remoteMessage: " + remoteMessage);
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Map<String, String> data = remoteMessage.getData();
			String msg = data.get("msg");
			String title = data.get("title");
			String timestamp = data.get("timestamp");
			String schemes = data.get("schemes");
			if (schemes != null && schemes.contains("redeem")) {
				EventLogger.logPush2("RedeemonReceived", "");
				EventLogger.logFirebaseRedeemPush(AppConfig.userId + "", "onReceived");
				NotificationHelper.showPushNotification(context, title, msg, timestamp, "redeem");
			}
			String custom = data.get("custom");
			// The substring check filters before parsing; malformed JSON only prints a stack trace
			// and drops the event.
			if (custom != null && !TextUtils.isEmpty(custom) && custom.contains("isOnesingal")) {
				try {
					JSONObject json = new JSONObject(custom);
					// Reads the value nested under key "a", so {"a":{"shortcode":"x"}} logs "x".
					custom = json.optJSONObject("a").getString("shortcode");
					EventLogger.logOnesignalAction(custom, "OnReceived");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		if (remoteMessage.getNotification() != null) {
			DebugLog.logInfoDetail("ECFCMMSGService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		DebugLog.logInfo("onNewToken");
		AppConfig.fcmToken = token;
		// Cached too, so ECFCMTokenRefreshService sends this token on later starts.
		PrefsUtil.putPreference("firebasetonken", token);
		// The subscription is not kept, and a successful result is ignored.
		LuckyApi.updateToken(context, AppConfig.fcmToken)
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
