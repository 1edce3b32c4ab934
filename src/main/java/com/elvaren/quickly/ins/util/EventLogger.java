/*
 * Sends named analytics events through one static FirebaseAnalytics instance, each with up to
 * three string parameters. The public log methods choose an event name and keys, then pass through
 * logWithUid3 or logPairsWithUid, which add the current AppConfig.userId under uid, or call
 * logEventBundle directly. The analytics handle is set only when an EventLogger is constructed, so
 * any log call made before that is dropped without error. reportInstallApp checks a fixed set of
 * package names once, guarded by a preference, and logs an InstallApp event for each one found
 * installed and enabled.
 */
package com.elvaren.quickly.ins.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    /**
     * Shared by all static log methods; stays null until the constructor runs.
     */
    private static FirebaseAnalytics analytics;

    public EventLogger(Context context) {
        // Constructing any instance is what enables logging for the whole process.
        initAnalytics(context);
    }

    public static void logLanguage(String language) {
        logWithUid3("Language", "language", language);
    }

    public static void logViewShow(String viewName, String label) {
        logPairsWithUid("ViewShow", "viewName", viewName, "label", label);
    }

    public static void logViewClick(String viewName, String label) {
        logPairsWithUid("ViewClick", "viewName", viewName, "label", label);
    }

    public static void logViewDiscoverClick(String name, String label, String from) {
        logEventBundle("ViewDiscoverClick", "viewName", name, "label", label, "from", from);
    }

    public static void logDiscoverClick(String label) {
        logWithUid3("DiscoverClick", "shortcode", label);
    }

    public static void logDiscoverAction(String shortcode, String action) {
        logPairsWithUid("DiscoverAction", "shortcode", shortcode, "action", action);
    }

    private static void logWithUid3(String event, String key, String value) {
        // Fills the middle slot with uid, so the event carries one caller value plus the user id,
        // and the third slot adds uid again under the same key, leaving a single uid entry.
        logPairsWithUid(event, key, value, "uid", "" + AppConfig.userId);
    }

    public static void logOneSignalClick(String shortcode) {
        logWithUid3("OneSignalClick", "shortcode", shortcode);
    }

    public static void logOnesignalAction(String shortcode, String action) {
        logPairsWithUid("OnesignalAction", "shortcode", shortcode, "action", action);
    }

    public static void logShortCode(String shortcode) {
        logWithUid3("ShortCode", "code", shortcode);
    }

    public static void logTabSelect(String tabName) {
        logWithUid3("TabSelect", "tabName", tabName);
    }

    public static void logFriendZoneClick(String shortcode, String action) {
        logPairsWithUid("FriendZoneClick", "shortcode", shortcode, "action", action);
    }

    public static void logReloadShortCode(String shortcode) {
        logWithUid3("ReloadShortCode", "shortCode", shortcode);
    }

    public static void logSquareLoadData(String action) {
        // The caller-side uid and the uid added by logPairsWithUid share a key and value, so the
        // bundle ends up with one uid entry.
        logPairsWithUid("onSquareLoadData", "action", action, "uid", "" + AppConfig.userId);
    }

    public static void logFirebaseCloudMsg(String appState, String body) {
        logPairsWithUid("FireBaseCloudMsg", "appState", appState, "label", body);
    }

    public static void logOnGraphType(String isSidecar, String type) {
        logPairsWithUid("OnGraphType", "isGraphSidecar", isSidecar, "type", type);
    }

    public static void logFeedbackFrom(String from) {
        logWithUid3("FeedbackFrom", "from", from);
    }

    public static void logErr(String action, String msg) {
        logPairsWithUid("Err", "action", action, "msg", msg);
    }

    public static void logReferrer(String referrer, String waterMark, long walletCoins) {
        // Adds no user id: the waterMark argument is sent under the uid key and the coin count, as
        // text, under cost.
        logEventBundle("Referrer", "utm_source", referrer, "uid", waterMark, "cost", "" + walletCoins);
    }

    public static void logWaterMarkPosition(String position) {
        logWithUid3("WaterMarkPosition", "location", position);
    }

    public static void logPush2(String event, String action) {
        logPairsWithUid("Push2", "Event", event, "action", action);
    }

    public static void logClickUser(String action) {
        logWithUid3("ClickUser", "action", action);
    }

    public static void logOnesignalPush(String event, String action) {
        logPairsWithUid("OnesignalPush", "Event", event, "action", action);
    }

    public static void logSimilarEvent(String event, String action) {
        logPairsWithUid("SimilarEvent", "Event", event, "action", action);
    }

    public static void logClickUserImage(String action) {
        logWithUid3("ClickUserImage", "action", action);
    }

    public static void logFeedback(String shortCode, String action) {
        logPairsWithUid("Feedback", "shortcode", shortCode, "action", action);
    }

    public static void logTask(String taskType) {
        logWithUid3("Task", "type", taskType);
    }

    public static void logReportReason(String shortCode, String reason) {
        logPairsWithUid("ReportReason", "shortcode", shortCode, "reason", reason);
    }

    public static void logInviteFriendsPageShow(String source) {
        logWithUid3("InviteFriendsPageShow", "from", source);
    }

    public static void logFirebaseRedeemPush(String uid, String action) {
        logPairsWithUid("FirebaseRedeemPush", "uid", uid, "action", action);
    }

    public static void logInviteFriendsUid(String uid) {
        logEventBundle("InviteFriendsUid", "uid", uid, "", "", "", "");
    }

    public static void logPlaceholder(String name, String accoid) {
    }

    public static void logDeleteItem(String type) {
        logWithUid3("DeleteItem", "type", type);
    }

    public static void logBufferTime(String code, String time) {
        logPairsWithUid("BufferTime", "shortcode", code, "time", time);
    }

    public static void logInstallApp(String app, boolean isInstall) {
        logPairsWithUid("InstallApp", "appName", app, "isInstalled", "" + isInstall);
    }

    public static void reportInstallApp(Context context) {
        // The scan runs only while app_install_check is absent; the stored value is false, but
        // only its presence is checked, so the scan happens once.
        if (!PrefsUtil.hasPreference("app_install_check")) {
            // Each check calls isAppInstalled separately; only packages found installed and
            // enabled produce an event, so isInstalled is always sent as true.
            boolean hasWhatsapp = isAppInstalled(context, "com.whatsapp");
            boolean hasMessager = isAppInstalled(context, "com.facebook.orca");
            boolean hasTwitter = isAppInstalled(context, "com.twitter.android");
            boolean hasIG = isAppInstalled(context, "com.instagram.android");
            boolean hasSnapchat = isAppInstalled(context, "com.snapchat.android");
            boolean hasFb = isAppInstalled(context, "com.facebook.katana");
            boolean hasTiktok = isAppInstalled(context, "com.ss.android.ugc.trill");
            boolean hasVigo = isAppInstalled(context, "com.ss.android.ugc.boom");
            boolean hasLike = isAppInstalled(context, "video.like");
            boolean hasMusically = isAppInstalled(context, "com.zhiliaoapp.musically");
            if (hasWhatsapp) {
                logInstallApp("whatsapp", true);
            }
            if (hasMessager) {
                logInstallApp("messenger", true);
            }
            if (hasTwitter) {
                logInstallApp("twitter", true);
            }
            if (hasIG) {
                logInstallApp("instagram", true);
            }
            if (hasSnapchat) {
                logInstallApp("snapchat", true);
            }
            if (hasFb) {
                logInstallApp("facebook", true);
            }
            if (hasTiktok) {
                logInstallApp("tiktok", true);
            }
            if (hasVigo) {
                logInstallApp("vigovideo", true);
            }
            if (hasLike) {
                logInstallApp("like", true);
            }
            if (hasMusically) {
                logInstallApp("musically", true);
            }
            PrefsUtil.putPreference("app_install_check", false);
        }
    }

    /**
     * 判断app是否安装
     *
     * @param packageName
     * @return true为安装，false为未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context counts as not installed.
        if (context == null)
            return false;
        final PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which leaves
            // info null and the result false.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // app存在并且app未被禁用
        return info != null && pm.getApplicationEnabledSetting(packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void logViewShowTime(String viewName, String time, String date) {
        // Sent without the user id; the date argument goes under the period key.
        logEventBundle("ViewShowTime", "viewName",viewName,"time",time,"period",date);
    }

    private static void logEventBundle(String event, String key1, String val1, String key2, String val2, String key3, String val3) {
        // Without an initialized handle the event is dropped with no error.
        if (null != analytics) {
            Bundle bundle = new Bundle();
            // A pair is added only when both key and value are non-null; values longer than 100
            // characters are cut to their first 99, e.g. a 150-character message is sent as 99
            // characters.
            if (key1 != null && val1 != null) {
                bundle.putString(key1, val1.length() > 100 ? val1.substring(0, 99) : val1);
            }
            if (key2 != null && val2 != null) {
                bundle.putString(key2, val2.length() > 100 ? val2.substring(0, 99) : val2);
            }
            if (key3 != null && val3 != null) {
                bundle.putString(key3, val3.length() > 100 ? val3.substring(0, 99) : val3);
            }
            analytics.logEvent(event, bundle);
        }
    }

    private static void logPairsWithUid(String event, String key1, String val1, String key2, String val2) {
        // Puts the user id in the third slot, read from AppConfig at call time, so events logged
        // before setUserId carry its default of 0.
        logEventBundle(event, key1, val1, key2, val2, "uid", "" + AppConfig.userId);
    }

    public static void logShare(String type) {
        logWithUid3("Share", "type", type);
    }

    public static void logLuckyPlay(String type, String result) {
        logPairsWithUid("LuckyPlay", "type",type,"label",result);
    }

    public static void logUserCopyTvLink(String copyString) {
        logWithUid3("UserCopyTvLink","TvLink",copyString);
    }

    public static void logPurchase(String type, String purchaseToken) {
        logPairsWithUid("Purchase","type",type,"label",purchaseToken);
    }

    public static void logFriendZoneDownCount(String accoId) {
        logWithUid3("FriendZoneDownCount","uid",accoId);
    }

    public static void logLuckyError(String type, String msg) {
        logPairsWithUid("LuckyError","type",type,"msg",msg);
    }

    public static void logFriendZoneRepostCount(String accoId) {
        logWithUid3("FriendZoneRepostCount","uid",accoId);
    }

    public static void logLuckyDialog(String type,String str) {
        logPairsWithUid("LuckyDialog","type",type,"msg",str);
    }

    public static void logRedeem(String type, String redeemType) {
        logPairsWithUid("Redeem","type",type,"acc and coins",redeemType);
    }

    public static void logTaskStep(String start, String end) {
        // Uses the same Task event name as logTask, with a nextStep parameter added.
        logPairsWithUid("Task","type",start,"nextStep",end);
    }

    public static void logShareChannel(String channel,String from) {
        logPairsWithUid("ShareChannel","type",channel,"from",from);
    }

    public static void logPermission(String type, String msg) {
        logPairsWithUid("Permission","isGet",type,"from",msg);
    }

    private void initAnalytics(Context context) {
        // The default FirebaseApp is initialized before the analytics instance is fetched from the
        // same context.
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }
}
