/*
 * Wraps each server endpoint of the points and reward feature in an RxJava Observable that starts
 * from a URL read from AppConfig, passes it through flatMap steps and ends in ApiClient.postSync,
 * which waits for the JSON reply, whose fields are then copied into a model object. Most
 * user-bound calls first run ensureLoggedIn, which registers the device when AppConfig.userId is 0
 * and fails the stream if no id comes back, and several then call showNotice before their request.
 * Five calls instead queue ApiClient.postAsync, emit true at once and update AppConfig from their
 * listeners. Every parameter map reads the shared static AppConfig fields at the moment it is
 * built, so whatever wrote userId, fcmToken or the device values earlier decides what is sent.
 */
package com.elvaren.quickly.ins.lucky;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Friend;
import com.elvaren.quickly.ins.bean.InsItem;
import com.elvaren.quickly.ins.bean.Label;
import com.elvaren.quickly.ins.bean.MediaSection;
import com.elvaren.quickly.ins.lucky.info.CoinBean;
import com.elvaren.quickly.ins.lucky.model.RedeemDetail;
import com.elvaren.quickly.ins.lucky.model.RedeemPoints;
import com.elvaren.quickly.ins.lucky.model.RedeemProgress;
import com.elvaren.quickly.ins.lucky.model.RedeemRecord;
import com.elvaren.quickly.ins.lucky.model.RedeemResponse;
import com.elvaren.quickly.ins.lucky.model.RedeemStatus;
import com.elvaren.quickly.ins.lucky.model.RewardDetail;
import com.elvaren.quickly.ins.lucky.model.RewardHistory;
import com.elvaren.quickly.ins.lucky.model.RewardItem;
import com.elvaren.quickly.ins.lucky.model.RewardList;
import com.elvaren.quickly.ins.lucky.model.StringList;
import com.elvaren.quickly.ins.lucky.model.WithdrawInfo;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PhoneUtil;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Holds only static methods and keeps no state of its own; all shared state lives in AppConfig.
 */
public class LuckyApi {
    public static Observable login() {
        // Observable.just captures the URL when login() is called, not when the stream is
        // subscribed, so a URL changed in between is not seen. Unlike initSession, the reply is
        // only returned as a WithdrawInfo and nothing is written into AppConfig.
        return Observable.just(AppConfig.getNewUserUrl())
                .flatMap(new Function<String, ObservableSource<WithdrawInfo>>() {
                    @Override
                    public ObservableSource<WithdrawInfo> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, deviceParams());
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parseLogin(result));
                    }
                });
    }

    /**
     * mode selects both the analytics label and the AppConfig page region: 1 initial load, 2 load
     * more, 3 refresh, 4 key down, going by the logged names. The same mode is passed to
     * pageParams before the request and to buildPostList after it, so one page region is read and
     * then advanced.
     */
    public static Observable loadPosts(final int mode) {
        return Observable.just(AppConfig.getSquareListUrl())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String url) throws InterruptedException, ExecutionException {
                        // The switch only logs an analytics event. A mode outside 1 to 4 logs
                        // nothing, but the request is still sent with that mode's page region.
                        switch (mode) {
                            case 1:
                                EventLogger.logSquareLoadData("initData");
                                break;
                            case 2:
                                EventLogger.logSquareLoadData("LoadMore");
                                break;
                            case 3:
                                EventLogger.logSquareLoadData("Refresh");
                                break;
                            case 4:
                                EventLogger.logSquareLoadData("KeyDown");
                                break;
                        }
                        // pageParams reads the region for this mode now, and buildPostList writes
                        // the returned page back to it once the reply is parsed.
                        JSONObject result = ApiClient.postSync(url, pageParams(mode));
                        DebugLog.logInfo(result.toString());
                        return Observable.just(result);
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<RewardHistory>>() {
                    @Override
                    public ObservableSource<RewardHistory> apply(JSONObject result) {
                        // Parsing runs in its own step, so a failed request ends the stream before
                        // any filtering or page update happens.
                        return Observable.just(buildPostList(mode, result));
                    }
                });
    }

    /**
     * Needs a user id, may show the notice, then posts only the uid and copies the play result,
     * including the raw "cfg" array, into a RedeemDetail.
     */
    public static Observable play(final Context context) {
        return Observable.just(AppConfig.getLuckyPlayUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        // ensureLoggedIn can make a registration request of its own. If it throws,
                        // the stream ends with onError, and neither the notice nor the play
                        // request happens.
                        ensureLoggedIn("play: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) {
                        // showNotice only schedules a dialog when AppConfig.isPremium is set.
                        // Either way the URL passes through unchanged.
                        showNotice(context);
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RedeemDetail>>() {
                    @Override
                    public ObservableSource<RedeemDetail> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parsePlay(result));
                    }
                });
    }

    /**
     * Sends uid and the given type. Unlike most calls, the reply is not logged before it is mapped
     * into a RedeemStatus, where the reply code goes into id.
     */
    public static Observable updatePoints(final Context context, final String type) {
        return Observable.just(AppConfig.getPointsUpdateUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("updatePoints: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) {
                        showNotice(context);
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RedeemStatus>>() {
                    @Override
                    public ObservableSource<RedeemStatus> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject reply = ApiClient.postSync(url, typeParams(type));
                        return Observable.just(parseUpdatePoints(reply));
                    }
                });
    }

    /**
     * The price argument is a decimal text amount; it is scaled before sending, and the reply's
     * "cfg" tags are also stored in AppConfig.pendingTags by the parser.
     */
    public static Observable redeem(final Context context, final String type, final String mail, final String price) {
        return Observable
                .just(AppConfig.getRedeemUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("redeem: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) {
                        showNotice(context);
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RedeemResponse>>() {
                    @Override
                    public ObservableSource<RedeemResponse> apply(String url) throws InterruptedException, ExecutionException {
                        // The amount is price times 100 as a float, turned into text by
                        // concatenation. For example "1.5" gives 150.0 and is sent as "150.0", and
                        // "10" is sent as "1000.0". A price that Float.parseFloat cannot read
                        // throws NumberFormatException here, which ends the stream with onError.
                        String amount = "" + 100F * Float.parseFloat(price);
                        // redeemParams puts this scaled amount under the "price" key.
                        JSONObject result = ApiClient.postSync(url, redeemParams(type, mail, amount));
                        return Observable.just(parseRedeemResponse(result));
                    }
                });
    }

    /**
     * Emits true as soon as the request is queued, so the emitted value says nothing about whether
     * the server accepted the short code. Failures are only logged.
     */
    public static Observable postShortCode(final String shortCode) {
        return Observable.just(AppConfig.getShortcodeAddUrl())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) {
                        ApiClient.postAsync(url, shortCodeParams(shortCode), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncPostShortCode", error.getMessage());
                            }
                        });
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Emits the reply's "rc" value. optInt returns 0 when "rc" is absent or not a number, so such
     * a reply emits the same 0 as a reply that sends rc 0.
     */
    public static Observable reportRepost(final String shortCode, final String reason) {
        return Observable
                .just(AppConfig.getReportUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("getReportRepost: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, reportParams(shortCode, reason));
                        DebugLog.logInfo(result.toString());
                        return Observable.just(result.optInt("rc"));
                    }
                });
    }

    /**
     * Returns the reply's "data" array as a list of strings, together with the reply code.
     */
    public static Observable getRedeemHistory() {
        return Observable.just(AppConfig.getExchangedRecordUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("getRedeemHistory: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<StringList>>() {
                    @Override
                    public ObservableSource<StringList> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parseRedeemHistory(result));
                    }
                });
    }

    /**
     * The check-in request carries only the uid; parseCheckin stores the remaining check-in count
     * from the reply in the item's type field.
     */
    public static Observable checkinCoins(final Context context) {
        return Observable.just(AppConfig.getCheckinUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("checkinCoins: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) {
                        showNotice(context);
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RewardItem>>() {
                    @Override
                    public ObservableSource<RewardItem> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, checkinParams());
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parseCheckin(result));
                    }
                });
    }

    /**
     * Sends the given pid next to the current uid, after the same login and notice steps as play,
     * and maps the reply into a RedeemProgress.
     */
    public static Observable verifyInvite(final Context context, final String pid) {
        return Observable.just(AppConfig.getVerifyInviteUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("verifyInvite: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) {
                        showNotice(context);
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RedeemProgress>>() {
                    @Override
                    public ObservableSource<RedeemProgress> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, pidParams(pid));
                        return Observable.just(parseVerifyInvite(result));
                    }
                });
    }

    /**
     * Builds a RewardHistory from one page of the square feed. It copies the paging fields, turns
     * each "data" entry into an InsItem unless its short code is in the stored "blackshortcodes"
     * text, and finally records the returned page for this mode in AppConfig.
     */
    private static RewardHistory buildPostList(int mode, JSONObject result) {
        String shortCodes = "";
        // Without the preference shortCodes stays empty, and since a non-empty code is never
        // contained in an empty string, no post is skipped.
        if (PrefsUtil.hasPreference("blackshortcodes")) {
            shortCodes = (String) PrefsUtil.getPreference("blackshortcodes", "");
        }
        int page = result.optInt("page");
        int limit = result.optInt("limit");
        int total = result.optInt("count");

        RewardHistory dataObject = new RewardHistory();
        dataObject.setCode(result.optInt("rc"));
        dataObject.setCount(total);
        dataObject.setPage(page);
        dataObject.setLimit(limit);

        JSONArray mediaArray = result.optJSONArray("data");
        List<InsItem> posts = new ArrayList<>();
        // When "data" is empty or missing, setItems is never called and the result keeps whatever
        // items RewardHistory starts with.
        if (mediaArray != null && mediaArray.length() > 0) {
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject content = mediaArray.optJSONObject(i);
                String shortCode = content.optString("shortcode");
                // Posts the user unliked (their short codes joined in "blackshortcodes") stay out.
                if (!shortCode.isEmpty() && shortCodes.contains(shortCode)) {
                    continue;
                }
                InsItem post = new InsItem();
                post.setShortCode(shortCode);
                post.setDisplayUrl(content.optString("display_url"));
                post.setAuthorName(content.optString("author"));
                post.setAvatarUrl(content.optString("avator_url"));
                post.setCaptionText(content.optString("caption"));
                post.setDisplayWidth(content.optInt("display_width"));
                post.setDisplayHeight(content.optInt("display_height"));
                // Only a "type" of exactly 2 enables the item; any other value, or a missing one,
                // which optInt reads as 0, disables it.
                post.setEnabled(content.optInt("type") == 2);
                // optDouble yields NaN when "like_count" is missing, so code that reads the like
                // count must allow for NaN.
                post.setLikeCount(content.optDouble("like_count"));
                posts.add(post);
            }
            dataObject.setItems(posts);
        }
        // This runs even when "data" is empty or missing, using the reply's page, which is 0 when
        // the reply has no "page".
        AppConfig.updatePageRegion(mode, page);
        return dataObject;
    }

    /**
     * The "price" value is the already scaled amount from redeem. uid is concatenated, so it is
     * sent as text such as "0" when no user is set.
     */
    private static Map<String, String> redeemParams(String type, String mail, String price) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("type", type);
        params.put("mail", mail);
        params.put("price", price);
        // The literal text "null" is treated as no token. It is cleared in AppConfig.fcmToken
        // itself, so later requests also send an empty fb_token.
        if (TextUtils.equals(AppConfig.fcmToken, "null")) {
            AppConfig.fcmToken = "";
        }
        params.put("fb_token", AppConfig.fcmToken);
        return params;
    }

    /**
     * Maps the redeem records in "data" into CoinBean objects, and the "cfg" strings into the
     * list's config.
     */
    public static Observable getRedeemRecords() {
        return Observable.just(AppConfig.getRedeemRecordUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("getCoinHistory: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RewardList>>() {
                    @Override
                    public ObservableSource<RewardList> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parseRedeemRecords(result));
                    }
                });
    }

    /**
     * Emits true whenever the request completes, whatever the reply code is; the code is only
     * logged.
     */
    public static Observable updateToken(final Context context, final String token) {
        // Only the literal string "null" clears the stored token. The request below sends
        // AppConfig.fcmToken, whatever the token argument was.
        if (TextUtils.equals(token, "null")) {
            AppConfig.fcmToken = "";
        }
        // The "null" check above runs when updateToken is called, before anything subscribes. The
        // request itself reads AppConfig.fcmToken later, at subscription.
        return Observable.just(AppConfig.getTokenUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("updateToken: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject reply = ApiClient.postSync(url, tokenParams(AppConfig.fcmToken));
                        int code = reply.optInt("rc");
                        DebugLog.logInfo("token code : " + code);
                        return Observable.just(true);
                    }
                });
    }

    /**
     * The page size is fixed at 20, and the page value is the region's label. The index bounds are
     * sent only when the region is not 0 to 0. For example, start 40 and end 59 add minIndex "40"
     * and maxIndex "59", while start 0 and end 0 leave only limit and page.
     */
    private static Map<String, String> pageParams(int mode) {
        AppConfig.PageRegion key = AppConfig.getPageRegion(mode);
        Map<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("page", key.label);
        if (!(key.start == 0 && key.end == 0)) {
            params.put("minIndex", "" + key.start);
            params.put("maxIndex", "" + key.end);
        }
        return params;
    }

    /**
     * Sends the current uid with the reported short code and reason, unchanged.
     */
    private static Map<String, String> reportParams(String shortCode, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("shortcode", shortCode);
        params.put("reason", reason);
        return params;
    }

    /**
     * The reply's "data" array is handed to RedeemPoints as a raw JSONArray, which can be null,
     * without any per-entry parsing.
     */
    public static Observable getPointsLog() {
        return Observable.just(AppConfig.getPointsListUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("recordPost: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<RedeemPoints>>() {
                    @Override
                    public ObservableSource<RedeemPoints> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, recordParams());
                        return Observable.just(parsePointsLog(result));
                    }
                });
    }

    /**
     * Does nothing unless AppConfig.isPremium is set. The dialog text comes from the app's string
     * resources, so the context passed in must be able to resolve them.
     */
    private static void showNotice(final Context context) {
        if (AppConfig.isPremium) {
            // Called on the request's io thread: the dialog is shown on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    LuckyDialogs.showMessageDialog(
                            context,
                            context.getString(R.string.es),
                            true);
                }
            });
        }
    }

    public static Observable checkVersion() {
        // The empty map is created once per checkVersion call and shared by every subscription to
        // the returned Observable. The request carries no uid, so it needs no login.
        final Map<String, String> params = new HashMap<>();
        return Observable.just(AppConfig.getCheckUpdateUrl())
                .flatMap(new Function<String, ObservableSource<RedeemRecord>>() {

                    @Override
                    public ObservableSource<RedeemRecord> apply(String url) throws InterruptedException, ExecutionException {
                        // The reply's flag, version name, note and url come back in RedeemRecord
                        // under other field names, as parseVersion describes.
                        JSONObject result = ApiClient.postSync(url, params);
                        DebugLog.logInfo(result.toString());
                        return Observable.just(parseVersion(result));
                    }
                });
    }

    /**
     * Does not run ensureLoggedIn, so with no user id the request carries uid "0".
     */
    public static Observable getInviteConfig() {
        return Observable.just(AppConfig.getInviteCfgUrl())
                .flatMap(new Function<String, ObservableSource<RewardDetail>>() {
                    @Override
                    public ObservableSource<RewardDetail> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, inviteConfigParams());
                        return Observable.just(parseInviteConfig(result));
                    }
                });
    }

    /**
     * Maps each invited user in the reply into a Friend, with per-action progress, and sums their
     * points as the section total.
     */
    public static Observable getInvitedUsers() {
        return Observable.just(AppConfig.getListFriendsUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        ensureLoggedIn("invitedUser: no uid");
                        return Observable.just(url);
                    }
                })
                .flatMap(new Function<String, ObservableSource<MediaSection>>() {
                    @Override
                    public ObservableSource<MediaSection> apply(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, invitedParams());
                        return Observable.just(parseInvitedUsers(result));
                    }
                });
    }

    /**
     * Concatenating the token means a null token is sent as the text "null", and an empty one as
     * "".
     */
    private static Map<String, String> tokenParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("token", "" + token);
        return params;
    }

    /**
     * Emits true right after queueing. The coin balance in AppConfig changes only later, and only
     * when the reply code, which parseFetchPoints stores as id, is 0. Errors are ignored. No login
     * step runs, so with userId 0 the request carries uid "0".
     */
    public static Observable fetchPoints() {
        return Observable.just(AppConfig.getUpdateUrl())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) {
                        // accountParams sends uid, imei, country and a carrier name looked up now,
                        // but no gaid or android_id.
                        ApiClient.postAsync(url, accountParams(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject result) {
                                DebugLog.logInfo(result.toString());
                                RedeemStatus status = parseFetchPoints(result);
                                if (status.getId() == 0) {
                                    AppConfig.setCoins(status.getPoints());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        return Observable.just(true);
                    }
                });
    }

    /**
     * Sends the current uid with the given short code.
     */
    private static Map<String, String> shortCodeParams(String shortCode) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("shortcode", shortCode);
        return params;
    }

    /**
     * Registers the device without waiting: the Observable emits true at once, and on a reply code
     * of 0 the listener stores the uid, points and first-play flag in AppConfig, then sends the
     * push token.
     */
    public static Observable initSession() {
        return Observable.just(AppConfig.getNewUserUrl())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) {
                        ApiClient.postAsync(url, deviceParams(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                // Any other reply code, or a missing one read as 0 and so treated
                                // as success, decides alone whether AppConfig is updated. With a
                                // non-zero code nothing is written.
                                int rc = response.optInt("rc");
                                if (rc == 0) {
                                    int uid = response.optInt("uid");
                                    int points = response.optInt("points");
                                    boolean isFirstPlay = response.optBoolean("isFirstPlay");
                                    AppConfig.setUserId(uid);
                                    AppConfig.setCoins(points);
                                    AppConfig.setRewardEnabled(isFirstPlay);

                                    // This reads AppConfig.userId after setUserId rather than the
                                    // local uid. The token goes out only when a positive id is
                                    // held.
                                    if (AppConfig.userId > 0) {
                                        // updateToken runs its own ensureLoggedIn, which now finds
                                        // the id just stored and sends no second registration.
                                        // subscribeOn(io) keeps its waiting postSync off the
                                        // thread that runs this listener.
                                        LuckyApi.updateToken(MyApplication.getInstance(), AppConfig.fcmToken)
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
                                                        EventLogger.logErr("updateToken", throwable.getMessage());
                                                    }
                                                });
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DebugLog.logInfo(error.getMessage());
                            }
                        });
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Sends the current uid together with the caller's type, unchanged.
     */
    private static Map<String, String> typeParams(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("type", type);
        return params;
    }

    /**
     * Fetches the reward config without waiting and with no parameters. The reply only reaches
     * AppConfig through the listener, after the true value has already been emitted.
     */
    public static Observable loadConfig() {
        final Map<String, String> params = new HashMap<>();
        return Observable.just(AppConfig.getCfgUrl())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) {
                        ApiClient.postAsync(url, params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                // The raw reply text is stored first because parseRewardConfig
                                // takes no argument and works from what AppConfig holds. Reversing
                                // the two calls would parse the previously stored config.
                                AppConfig.setRewardConfigJson(response.toString());
                                AppConfig.parseRewardConfig();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncGetCfgError", error.getMessage());
                            }
                        });
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Sends the current uid and the pid exactly as given.
     */
    private static Map<String, String> pidParams(String pid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("pid", pid);
        return params;
    }

    /**
     * Same pattern as loadConfig for the lucky-wheel settings, with the added guard that only a
     * reply carrying a "cfg" array replaces the stored one.
     */
    public static Observable loadPlayConfig() {
        final Map<String, String> params = new HashMap<>();
        return Observable.just(AppConfig.getLuckyCfgUrl())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String url) {
                        ApiClient.postAsync(url, params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                // The raw "cfg" array is stored as text before parseTextItems is
                                // called. A reply without it (an error reply) keeps the stored one.
                                JSONArray cfg = response.optJSONArray("cfg");
                                if (cfg != null) {
                                    AppConfig.setLuckyWheelConfig(cfg.toString());
                                    AppConfig.parseTextItems();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncGetPlayCfgError", error.getMessage());
                            }
                        });
                        return Observable.just(true);
                    }
                });
    }

    // Registers the device when no user id is known yet; fails if none is assigned.
    private static void ensureLoggedIn(String message) throws Exception {
        // Only an id of exactly 0 triggers registration; any other value, negative ones included,
        // counts as logged in.
        if (AppConfig.userId == 0) {
            // This request runs on whatever thread the calling flatMap step runs on, and waits for
            // the reply there.
            JSONObject result = ApiClient.postSync(AppConfig.getNewUserUrl(), deviceParams());
            // A reply without "uid" sets the id to 0. The coins are still set from the reply's
            // "points", or to 0, before the exception below is thrown.
            AppConfig.setUserId(result.optInt("uid"));
            AppConfig.setCoins(result.optInt("points"));

            // The check is repeated after setUserId so that a registration that returned no id
            // ends the stream. The caller's message becomes the Throwable that onError receives.
            if (AppConfig.userId == 0) {
                throw new Exception(message);
            }
        }
    }

    /**
     * Copies the reply code, message, uid, points and first-play flag. Missing fields take optInt,
     * optString and optBoolean defaults: 0, "" and false.
     */
    private static WithdrawInfo parseLogin(JSONObject data) {
        WithdrawInfo model = new WithdrawInfo();
        model.setCode(data.optInt("rc"));
        model.setMessage(data.optString("msg"));
        model.setUserId(data.optInt("uid"));
        model.setPoints(data.optInt("points"));
        model.setFirstPlay(data.optBoolean("isFirstPlay"));
        return model;
    }

    /**
     * Builds a MediaSection of invited friends. The top-level "actions" array supplies template
     * labels with a name and a target count, "times". Each user gets fresh copies of those labels,
     * with counts filled from that user's "c_times" by action name. For example, actions
     * [{action:"share",times:3}] and user {uid:7,points:50,actions:[{action:"share",c_times:2}]}
     * give Friend(7, 50, [share 2 of 3]) and a total of 50.
     */
    private static MediaSection parseInvitedUsers(JSONObject result) {
        MediaSection section = new MediaSection();
        // The reply code is stored through setPage.
        section.setPage(result.optInt("rc"));

        int total = 0;
        List<Friend> friends = new ArrayList<>();
        JSONArray actionArray = result.optJSONArray("actions");
        List<Label> taskItems = new ArrayList<>();
        if (actionArray != null && actionArray.length() > 0) {
            taskItems.clear();
            for (int i = 0; i < actionArray.length(); i++) {
                try {
                    // An entry that is not a JSON object throws here, and it is logged and
                    // skipped, so the template has one fewer action.
                    JSONObject actionData = actionArray.getJSONObject(i);
                    Label item = new Label();
                    item.setName(actionData.optString("action"));
                    item.setCount(0);
                    item.setTotal(actionData.optInt("times"));
                    taskItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray userArray = result.optJSONArray("data");
        if (userArray != null && userArray.length() > 0) {
            for (int i = 0; i < userArray.length(); i++) {
                try {
                    // A user entry that is not an object is skipped before its points are read, so
                    // it adds nothing to the total.
                    JSONObject userObject = userArray.getJSONObject(i);
                    int uid = userObject.optInt("uid");
                    int points = userObject.optInt("points");
                    total += points;

                    JSONArray taskArray = userObject.optJSONArray("actions");
                    List<Label> labels = new ArrayList<>();
                    labels.clear();
                    for (Label actionItem : taskItems) {
                        // Fresh Label objects per user stop setCount from changing the shared
                        // template, and so from changing every other friend.
                        Label action = new Label(actionItem.getName(), 0, actionItem.getTotal());
                        labels.add(action);
                    }
                    // A user action whose name matches no template label is ignored. If a name
                    // appears twice in the user's list, the later count wins.
                    for (int j = 0; taskArray != null && j < taskArray.length(); j++) {
                        JSONObject taskObject = taskArray.optJSONObject(j);
                        String name = taskObject.optString("action");
                        int count = taskObject.optInt("c_times");
                        for (Label task : labels) {
                            if (task.getName().equals(name)) {
                                task.setCount(count);
                            }
                        }
                    }

                    Friend friend = new Friend(uid, points, labels);
                    friends.add(friend);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        section.setItems(friends);
        section.setTotal(total);
        return section;
    }

    /**
     * optString turns each element into text, so non-string entries, numbers included, appear as
     * their string form. A missing "data" gives an empty list.
     */
    private static StringList parseRedeemHistory(JSONObject result) {
        StringList data = new StringList();
        data.setCode(result.optInt("rc"));

        JSONArray array = result.optJSONArray("data");
        List<String> types = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            types.add(array.optString(i));
        }
        data.setItems(types);
        return data;
    }

    /**
     * Elements of "data" that are not objects are logged and skipped. The "cfg" array, read as
     * strings, goes into the config list, which is empty when "cfg" is absent.
     */
    private static RewardList parseRedeemRecords(JSONObject result) {
        RewardList data = new RewardList();
        data.setCode(result.optInt("rc"));

        JSONArray array = result.optJSONArray("data");
        List<CoinBean> redeemRecords = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                CoinBean bean = new CoinBean(
                        object.optDouble("price"),
                        object.optString("type"),
                        object.optString("mail"),
                        object.optString("status"),
                        object.optString("create_time"),
                        object.optString("done_time"),
                        object.optString("reason"),
                        object.optInt("rank"),
                        object.optInt("redeem_id"));
                redeemRecords.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray tagArray = result.optJSONArray("cfg");
        List<String> tags = new ArrayList<>();
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }

        data.setItems(redeemRecords);
        data.setConfig(tags);
        return data;
    }

    /**
     * "index" is read as a string and "cfg" is kept as a raw JSONArray, which is null when the
     * reply has none.
     */
    private static RedeemDetail parsePlay(JSONObject result) {
        RedeemDetail data = new RedeemDetail();
        data.setCode(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setRewards(result.optInt("rewards"));
        data.setPoints(result.optInt("points"));
        data.setIndex(result.optString("index"));
        data.setPointsPerCost(result.optInt("pointsPerCost"));
        data.setRewardsNewUser(result.optInt("rewardsNewUser"));
        data.setUsdRedeemLimit(result.optInt("usdRedeemLimit"));
        data.setCfg(result.optJSONArray("cfg"));
        return data;
    }

    /**
     * The reply fields go under other names: rc into id, rewards into amount, checkinRemain into
     * type and msg into title.
     */
    private static RewardItem parseCheckin(JSONObject result) {
        RewardItem item = new RewardItem();
        item.setId(result.optInt("rc"));
        item.setAmount(result.optInt("rewards"));
        item.setPoints(result.optInt("points"));
        item.setType(result.optInt("checkinRemain"));
        item.setTitle(result.optString("msg"));
        return item;
    }

    /**
     * Used both by the registration calls (login, initSession, ensureLoggedIn) and nowhere else;
     * the whole map is written to the debug log.
     */
    private static Map<String, String> deviceParams() {
        Map<String, String> params = new HashMap<>();
        // Only the android_id and country keys differ from their AppConfig field names. gaid and
        // android_id go in unconverted and may be null, while the other values are concatenated, so
        // a null among them is sent as the text "null".
        params.put("gaid", AppConfig.gaid);
        params.put("android_id", AppConfig.androidId);
        params.put("pid", "" + AppConfig.pid);
        params.put("timezone", "" + TimeUtils.getTimeZoneOffsetHours());
        params.put("imei", "" + AppConfig.imei);
        params.put("country", "" + AppConfig.countryCode);
        params.put("carrier", "" + AppConfig.carrier);
        DebugLog.logInfo("param" + params);
        return params;
    }

    /**
     * The reply code is copied, and the "data" array is passed through untouched, possibly null.
     */
    private static RedeemPoints parsePointsLog(JSONObject result) {
        RedeemPoints data = new RedeemPoints();
        data.setCode(result.optInt("rc"));

        data.setData(result.optJSONArray("data"));
        return data;
    }

    /**
     * Shared by play, getRedeemHistory and getRedeemRecords. The uid is sent as text, "0" when no
     * user is set.
     */
    private static Map<String, String> uidParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    /**
     * points becomes the current value and rewards the total; a missing field reads as 0.
     */
    private static RedeemProgress parseVerifyInvite(JSONObject result) {
        RedeemProgress data = new RedeemProgress();
        data.setId(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setCurrent(result.optInt("points"));
        data.setTotal(result.optInt("rewards"));
        return data;
    }

    private static Map<String, String> checkinParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    /**
     * msg, points and rewards are copied with the optString and optInt defaults, "" and 0, when
     * missing.
     */
    private static RedeemStatus parseUpdatePoints(JSONObject result) {
        RedeemStatus data = new RedeemStatus();
        // The reply code goes into id.
        data.setId(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setPoints(result.optInt("points"));
        data.setRewards(result.optInt("rewards"));
        return data;
    }

    private static Map<String, String> recordParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    /**
     * Used by checkVersion; every field falls back to 0 or "" when the reply lacks it.
     */
    private static RedeemRecord parseVersion(JSONObject result) {
        RedeemRecord data = new RedeemRecord();

        data.setCode(result.optInt("rc"));
        // flag is stored as the type, version_name as the reference, note as the account and url
        // as the time.
        data.setType(result.optInt("flag"));
        data.setReference(result.optString("version_name"));
        data.setAccount(result.optString("note"));
        data.setTime(result.optString("url"));

        return data;
    }

    /**
     * Used only by fetchPoints. Unlike deviceParams it includes the uid.
     */
    private static Map<String, String> accountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("imei", "" + AppConfig.imei);
        params.put("country", "" + AppConfig.countryCode);
        // The carrier is looked up at request time here, whereas deviceParams sends
        // AppConfig.carrier.
        params.put("carrier", "" + PhoneUtil.getCarrierName(MyApplication.getInstance()));
        return params;
    }

    /**
     * Unlike parseUpdatePoints, no rewards value is read. fetchPoints relies on id holding the
     * reply code.
     */
    private static RedeemStatus parseFetchPoints(JSONObject result) {
        RedeemStatus data = new RedeemStatus();

        data.setId(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setPoints(result.optInt("points"));

        return data;
    }

    private static Map<String, String> invitedParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    /**
     * Copies the redeem result: points become the balance and rank the progress. As a side effect,
     * a non-empty "cfg" array replaces AppConfig.pendingTags, while an absent or empty one leaves
     * the previous tags in place.
     */
    private static RedeemResponse parseRedeemResponse(JSONObject response) {
        RedeemResponse model = new RedeemResponse();
        model.setCode(response.optInt("rc"));
        model.setMessage(response.optString("msg"));
        model.setBalance(response.optInt("points"));
        model.setProgress(response.optInt("rank"));
        model.setArriveTime(response.optString("done_time"));
        model.setCreateTime(response.optString("create_time"));
        model.setRedeemId(response.optInt("redeem_id"));

        JSONArray tagArray = response.optJSONArray("cfg");
        List<String> tags = new ArrayList<>();
        if (tagArray != null && tagArray.length() > 0) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.optString(i));
            }
            // The list is built fresh for each reply, so each non-empty reply hands AppConfig a
            // new list object.
            AppConfig.pendingTags = tags;
        }
        return model;
    }

    private static Map<String, String> inviteConfigParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    /**
     * Only the reply code is set before the "cfg" check, so a reply without it yields a
     * RewardDetail whose other fields keep their initial values.
     */
    private static RewardDetail parseInviteConfig(JSONObject result) {
        RewardDetail data = new RewardDetail();
        data.setCode(result.optInt("rc"));

        // The "cfg" field is a JSON object (absent from an error reply). Its fields fill the title,
        // the start and deadline times, and the point values for invites and check-ins.
        JSONObject object = result.optJSONObject("cfg");
        if (object == null) {
            // Returning early here is what leaves the title, times and point values unset for such
            // a reply.
            return data;
        }
        data.setTitle(object.optString("title"));
        data.setStartTime(object.optString("start_time"));
        data.setDeadline(object.optString("deadline"));
        data.setInvitePoints(object.optInt("invite_points"));
        data.setCheckinPoints(object.optInt("checkin_points"));
        return data;
    }
}
