package com.elvaren.quickly.ins.lucky;

import android.content.Context;
import android.text.TextUtils;

import b.a.c_2;
import b.a.e.e;

import com.c.a.p;
import com.c.a.u;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Friend;
import com.elvaren.quickly.ins.bean.InsItem;
import com.elvaren.quickly.ins.bean.Label;
import com.elvaren.quickly.ins.bean.MediaSection;
import com.elvaren.quickly.ins.lucky.model.history.CoinBean;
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

public class LuckyApi {
    public static b.a.b_2 login() {
        return b.a.b_2.a(AppConfig.getNewUserUrl())
                .a(new e<String, c_2<WithdrawInfo>>() {
                    @Override
                    public c_2<WithdrawInfo> a(String url) throws InterruptedException, ExecutionException {
                        // The reply is parsed whatever its rc is, so callers must check the code
                        // on the returned WithdrawInfo.
                        JSONObject result = ApiClient.postSync(url, deviceParams());
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parseLogin(result));
                    }
                });
    }

    public static b.a.b_2 loadPosts(final int mode) {
        return b.a.b_2.a(AppConfig.getSquareListUrl())
                .a(new e<String, c_2<JSONObject>>() {
                    @Override
                    public c_2<JSONObject> a(String url) throws InterruptedException, ExecutionException {
                        // Modes 1 to 4 each log their own label. Any other mode logs nothing but
                        // still loads with its own page parameters.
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
                        JSONObject result = ApiClient.postSync(url, pageParams(mode));
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(result);
                    }
                })
                .a(new e<JSONObject, c_2<RewardHistory>>() {
                    @Override
                    public c_2<RewardHistory> a(JSONObject result) {
                        return b.a.b_2.a(buildPostList(mode, result));
                    }
                });
    }

    public static b.a.b_2 play(final Context context) {
        return b.a.b_2.a(AppConfig.getLuckyPlayUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        // The login check comes first so that uidParams below never sends a uid of
                        // 0. If no uid can be obtained, the notice and the request are skipped.
                        ensureLoggedIn("play: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) {
                        // The notice is only shown, not awaited. The request in the next step runs
                        // whether or not the dialog appears.
                        showNotice(context);
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RedeemDetail>>() {
                    @Override
                    public c_2<RedeemDetail> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parseRedeem(result));
                    }
                });
    }

    public static b.a.b_2 updatePoints(final Context context, final String type) {
        return b.a.b_2.a(AppConfig.getPointsUpdateUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("updatePoints: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) {
                        showNotice(context);
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RedeemStatus>>() {
                    @Override
                    public c_2<RedeemStatus> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject reply = ApiClient.postSync(url, typeParams(type));
                        return b.a.b_2.a(parseUpdatePoints(reply));
                    }
                });
    }

    public static b.a.b_2 redeem(final Context context, final String type, final String mail, final String price) {
        return ((b.a.b_2<RedeemResponse>) null)
                .a(AppConfig.getRedeemUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("redeem: no uid");
                        return ((b.a.b_2<String>) null).a(url);
                    }
                })
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) {
                        showNotice(context);
                        return ((b.a.b_2<String>) null).a(url);
                    }
                })
                .a(new e<String, c_2<RedeemResponse>>() {
                    @Override
                    public c_2<RedeemResponse> a(String url) throws InterruptedException, ExecutionException {
                        // The price string is scaled by 100 as a float before sending, so "1.5"
                        // goes out as "150.0". The value keeps the ".0" that float-to-string
                        // concatenation adds. A price that is not a number, or is null, throws
                        // NumberFormatException from Float.parseFloat before any request is made.
                        String amount = "" + 100F * Float.parseFloat(price);
                        JSONObject result = ApiClient.postSync(url, redeemParams(type, mail, amount));
                        return ((b.a.b_2<RedeemResponse>) null).a(parseRedeemResponse(result));
                    }
                });
    }

    public static b.a.b_2 postShortCode(final String shortCode) {
        return b.a.b_2.a(AppConfig.getShortcodeAddUrl())
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) {
                        ApiClient.postAsync(url, shortCodeParams(shortCode), new p.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                            }
                        }, new p.a_2() {
                            @Override
                            public void a(u error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncPostShortCode", error.getMessage());
                            }
                        });
                        // True is emitted as soon as the request is queued. A failed upload is
                        // only logged and reported, and it never reaches the caller.
                        return b.a.b_2.a(true);
                    }
                });
    }

    public static b.a.b_2 reportRepost(final String shortCode, final String reason) {
        return ((b.a.b_2<Integer>) null)
                .a(AppConfig.getReportUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("getReportRepost: no uid");
                        return ((b.a.b_2<String>) null).a(url);
                    }
                })
                .a(new e<String, c_2<Integer>>() {
                    @Override
                    public c_2<Integer> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, reportParams(shortCode, reason));
                        DebugLog.logInfo(result.toString());
                        return ((b.a.b_2<Integer>) null).a(result.optInt("rc"));
                    }
                });
    }

    public static b.a.b_2 getRedeemHistory() {
        return b.a.b_2.a(AppConfig.getExchangedRecordUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("getRedeemHistory: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<StringList>>() {
                    @Override
                    public c_2<StringList> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parseRedeemHistory(result));
                    }
                });
    }

    public static b.a.b_2 checkinCoins(final Context context) {
        return b.a.b_2.a(AppConfig.getCheckinUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("checkinCoins: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) {
                        showNotice(context);
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RewardItem>>() {
                    @Override
                    public c_2<RewardItem> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, checkinParams());
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parsePlay(result));
                    }
                });
    }

    public static b.a.b_2 verifyInvite(final Context context, final String pid) {
        return b.a.b_2.a(AppConfig.getVerifyInviteUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("verifyInvite: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) {
                        showNotice(context);
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RedeemProgress>>() {
                    @Override
                    public c_2<RedeemProgress> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, pidParams(pid));
                        return b.a.b_2.a(parseVerifyInvite(result));
                    }
                });
    }

    private static RewardHistory buildPostList(int mode, JSONObject result) {
        String shortCodes = "";
        if (PrefsUtil.hasPreference("blackshortcodes")) {
            shortCodes = (String) PrefsUtil.getPreference("blackshortcodes", "");
        }
        int pid = result.optInt("page");
        int limit = result.optInt("limit");
        int total = result.optInt("count");

        RewardHistory dataObject = new RewardHistory();
        dataObject.setCode(result.optInt("rc"));
        dataObject.setCount(total);
        dataObject.setPage(pid);
        dataObject.setLimit(limit);

        JSONArray mediaArray = result.optJSONArray("data");
        List<InsItem> posts = new ArrayList<>();
        // When "data" is empty, setItems is never called and the result keeps whatever items
        // RewardHistory starts with.
        if (mediaArray.length() > 0) {
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject content = mediaArray.optJSONObject(i);
                InsItem post = new InsItem();
                // Setter names differ from the server keys. Title holds shortcode, author holds
                // display_url, description holds author, link holds avator_url and imageUrl holds
                // caption. Code reading InsItem must use this pairing.
                post.setTitle(content.optString("shortcode"));
                post.setAuthor(content.optString("display_url"));
                post.setDescription(content.optString("author"));
                post.setLink(content.optString("avator_url"));
                post.setImageUrl(content.optString("caption"));
                // Count holds display_width and index holds display_height.
                post.setCount(content.optInt("display_width"));
                post.setIndex(content.optInt("display_height"));
                // Only type 2 marks a post as enabled. A missing type reads as 0, which leaves the
                // post disabled.
                post.setEnabled(content.optInt("type") == 2);
                // The like count is read as a double. It becomes NaN when the key is missing.
                post.setRatio(content.optDouble("like_count"));
                posts.add(post);
            }
            dataObject.setItems(posts);
        }
        // The page region for this mode is updated with the server's page on every reply,
        // including replies with no posts.
        AppConfig.updatePageRegion(mode, pid);
        return dataObject;
    }

    private static Map<String, String> redeemParams(String type, String mail, String price) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("type", type);
        params.put("mail", mail);
        params.put("price", price);
        // The literal text "null" is treated as no token. It is cleared in AppConfig.promoText
        // itself, so later requests also send an empty fb_token.
        if (TextUtils.equals(AppConfig.promoText, "null")) {
            AppConfig.promoText = "";
        }
        params.put("fb_token", AppConfig.promoText);
        return params;
    }

    public static b.a.b_2 getCoinHistory() {
        return b.a.b_2.a(AppConfig.getRedeemRecordUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("getCoinHistory: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RewardList>>() {
                    @Override
                    public c_2<RewardList> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, uidParams());
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parseCoinHistory(result));
                    }
                });
    }

    public static b.a.b_2 updateToken(final Context context, final String token) {
        // Only the literal string "null" clears the stored token. The request below sends
        // AppConfig.promoText, whatever the token argument was.
        if (TextUtils.equals(token, "null")) {
            AppConfig.promoText = "";
        }
        return b.a.b_2.a(AppConfig.getTokenUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("updateToken: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject reply = ApiClient.postSync(url, tokenParams(AppConfig.promoText));
                        // The reply code is only logged. The step emits true for any rc, so
                        // callers learn only that the request completed.
                        int code = reply.optInt("rc");
                        DebugLog.logInfo("token code : " + code);
                        return b.a.b_2.a(true);
                    }
                });
    }

    private static Map<String, String> pageParams(int mode) {
        AppConfig.PageRegion key = AppConfig.getPageRegion(mode);
        Map<String, String> params = new HashMap<>();
        // The page size is fixed at 20 for every mode.
        params.put("limit", "20");
        params.put("page", key.label);
        // minIndex and maxIndex are sent only when the region is not exactly 0..0. A region of
        // start 0 and end 0 yields only limit=20 and the page label, while start 0 and end 40
        // sends both bounds.
        if (!(key.start == 0 && key.end == 0)) {
            params.put("minIndex", "" + key.start);
            params.put("maxIndex", "" + key.end);
        }
        return params;
    }

    private static Map<String, String> reportParams(String shortCode, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("shortcode", shortCode);
        params.put("reason", reason);
        return params;
    }

    public static b.a.b_2 recordPost() {
        return b.a.b_2.a(AppConfig.getPointsListUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("recordPost: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<RedeemPoints>>() {
                    @Override
                    public c_2<RedeemPoints> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, recordParams());
                        return b.a.b_2.a(parseRecordPost(result));
                    }
                });
    }

    /**
     * The dialog appears only when AppConfig.isPremium is true. Nothing in this method stops or
     * delays the caller.
     */
    private static void showNotice(Context context) {
        if (AppConfig.isPremium) {
            LuckyDialogs.showMessageDialog(
                    context,
                    context.getString(R.string.es),
                    true);
        }
    }

    public static b.a.b_2 checkVersion() {
        // The version check posts an empty parameter map.
        final Map<String, String> params = new HashMap<>();
        return b.a.b_2.a(AppConfig.getCheckUpdateUrl())
                .a(new e<String, c_2<RedeemRecord>>() {

                    @Override
                    public c_2<RedeemRecord> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, params);
                        DebugLog.logInfo(result.toString());
                        return b.a.b_2.a(parseVersion(result));
                    }
                });
    }

    public static b.a.b_2 getInviteConfig() {
        return b.a.b_2.a(AppConfig.getInviteCfgUrl())
                .a(new e<String, c_2<RewardDetail>>() {
                    @Override
                    public c_2<RewardDetail> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, inviteConfigParams());
                        return b.a.b_2.a(parseInviteConfig(result));
                    }
                });
    }

    public static b.a.b_2 getInvitedUsers() {
        return b.a.b_2.a(AppConfig.getListFriendsUrl())
                .a(new e<String, c_2<String>>() {
                    @Override
                    public c_2<String> a(String url) throws Exception {
                        ensureLoggedIn("invitedUser: no uid");
                        return b.a.b_2.a(url);
                    }
                })
                .a(new e<String, c_2<MediaSection>>() {
                    @Override
                    public c_2<MediaSection> a(String url) throws InterruptedException, ExecutionException {
                        JSONObject result = ApiClient.postSync(url, invitedParams());
                        return b.a.b_2.a(parseInvitedUsers(result));
                    }
                });
    }

    private static Map<String, String> tokenParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        // Concatenation turns a null token into the text "null", which is what the check in
        // updateToken guards against.
        params.put("token", "" + token);
        return params;
    }

    public static b.a.b_2 fetchPoints() {
        return b.a.b_2.a(AppConfig.getUpdateUrl())
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) {
                        ApiClient.postAsync(url, accountParams(), new p.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject result) {
                                DebugLog.logInfo(result.toString());
                                parseFetchPoints(result);
                            }
                        }, new p.a_2() {
                            @Override
                            public void a(u error) {
                            }
                        });

                        // True is emitted before the reply arrives. Any failure lands in an empty
                        // handler, so nothing is logged.
                        return b.a.b_2.a(true);
                    }
                });
    }

    private static Map<String, String> shortCodeParams(String shortCode) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("shortcode", shortCode);
        return params;
    }

    public static b.a.b_2 initSession() {
        return b.a.b_2.a(AppConfig.getNewUserUrl())
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) {
                        ApiClient.postAsync(url, deviceParams(), new p.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                int rc = response.optInt("rc");
                                if (rc == 0) {
                                    int uid = response.optInt("uid");
                                    int points = response.optInt("points");
                                    boolean isFirstPlay = response.optBoolean("isFirstPlay");
                                    AppConfig.setUserId2(uid);
                                    // The uid, points and first-play flag are stored only when rc
                                    // is 0. Any other rc leaves the stored user untouched and
                                    // sends no token.
                                    AppConfig.setCoins(points);
                                    AppConfig.setRewardEnabled(isFirstPlay);

                                    // This reads AppConfig.userId after setUserId2 rather than the
                                    // local uid. The token goes out only when a positive id is
                                    // held.
                                    if (AppConfig.userId > 0) {
                                        LuckyApi.updateToken(MyApplication.getContext(), AppConfig.promoText)
                                                .b(b.a.i.a_2.b())
                                                .a(b.a.a.b.a_2.a())
                                                .a(new b.a.e.d<Boolean>() {
                                                    @Override
                                                    public void a(Boolean result) {
                                                    }
                                                }, new b.a.e.d<Throwable>() {
                                                    @Override
                                                    public void a(Throwable throwable) {
                                                        DebugLog.logError(throwable.getMessage());
                                                        EventLogger.logErr("updateToken", throwable.getMessage());
                                                    }
                                                });
                                    }
                                }
                            }
                        }, new p.a_2() {
                            @Override
                            public void a(u error) {
                                DebugLog.logInfo(error.getMessage());
                            }
                        });
                        // True is returned at once, before the registration reply arrives. Callers
                        // therefore cannot use this result to know whether a uid was assigned.
                        return b.a.b_2.a(true);
                    }
                });
    }

    private static Map<String, String> typeParams(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("type", type);
        return params;
    }

    public static b.a.b_2 loadConfig() {
        final Map<String, String> params = new HashMap<>();
        return b.a.b_2.a(AppConfig.getCfgUrl())
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) {
                        ApiClient.postAsync(url, params, new p.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                // The raw response is stored before parseRewardConfig is called,
                                // so the parse step runs on this reply.
                                AppConfig.setRewardConfigJson(response.toString());
                                AppConfig.parseRewardConfig();
                            }
                        }, new p.a_2() {
                            @Override
                            public void a(u error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncGetCfgError", error.getMessage());
                            }
                        });
                        return b.a.b_2.a(true);
                    }
                });
    }

    private static Map<String, String> pidParams(String pid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("pid", pid);
        return params;
    }

    public static b.a.b_2 loadPlayConfig() {
        final Map<String, String> params = new HashMap<>();
        return b.a.b_2.a(AppConfig.getLuckyCfgUrl())
                .a(new e<String, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> a(String url) {
                        ApiClient.postAsync(url, params, new p.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                DebugLog.logInfo(response.toString());
                                // The raw "cfg" array is stored as text before parseTextItems is
                                // called.
                                AppConfig.setLuckyWheelConfig(response.optJSONArray("cfg").toString());
                                AppConfig.parseTextItems();
                            }
                        }, new p.a_2() {
                            @Override
                            public void a(u error) {
                                DebugLog.logError(error.getMessage());
                                EventLogger.logErr("asyncGetPlayCfgError", error.getMessage());
                            }
                        });
                        return b.a.b_2.a(true);
                    }
                });
    }

    // Registers the device when no user id is known yet; fails if none is assigned.
    private static void ensureLoggedIn(String message) throws Exception {
        // A userId of 0 means no user is known. Registration here is synchronous, so it blocks the
        // calling thread, and its InterruptedException or ExecutionException propagates to the
        // chain.
        if (AppConfig.userId == 0) {
            JSONObject result = ApiClient.postSync(AppConfig.getNewUserUrl(), deviceParams());
            AppConfig.setUserId2(result.optInt("uid"));
            AppConfig.setCoins(result.optInt("points"));

            // The check runs again after registration because the server may return no uid; optInt
            // then yields 0. Throwing the caller's message makes the whole chain fail before any
            // uid-bearing request is built.
            if (AppConfig.userId == 0) {
                throw new Exception(message);
            }
        }
    }

    /**
     * Missing keys come back as 0, "" or false from the opt getters, so an empty reply reads as
     * uid 0 and 0 points.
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

    private static MediaSection parseInvitedUsers(JSONObject result) {
        MediaSection section = new MediaSection();
        // The reply code is kept in the section's page field.
        section.setPage(result.optInt("rc"));

        int total = 0;
        List<Friend> friends = new ArrayList<>();
        JSONArray actionArray = result.optJSONArray("actions");
        List<Label> taskItems = new ArrayList<>();
        if (actionArray.length() > 0) {
            // The top-level "actions" list supplies the templates. Each one starts with count 0
            // and takes its total from "times".
            taskItems.clear();
            for (int i = 0; i < actionArray.length(); i++) {
                try {
                    // An entry that is not a JSON object throws JSONException and is skipped. The
                    // remaining entries are still read.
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
        if (userArray.length() > 0) {
            for (int i = 0; i < userArray.length(); i++) {
                try {
                    JSONObject userObject = userArray.getJSONObject(i);
                    int uid = userObject.optInt("uid");
                    int points = userObject.optInt("points");
                    // The total is the plain int sum of every friend's points. Missing points
                    // count as 0, and an entry skipped by the catch below adds nothing.
                    total += points;

                    JSONArray taskArray = userObject.optJSONArray("actions");
                    List<Label> labels = new ArrayList<>();
                    labels.clear();
                    for (Label actionItem : taskItems) {
                        // Each friend gets fresh Label copies of the templates, so setting one
                        // friend's count never changes another friend's list or the templates.
                        Label action = new Label(actionItem.getName(), 0, actionItem.getTotal());
                        labels.add(action);
                    }
                    // Counts are matched by action name against the templates. A name not in the
                    // top-level "actions" list is dropped. If a name repeats in a user's list, the
                    // last c_times wins.
                    for (int j = 0; j < taskArray.length(); j++) {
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

    private static StringList parseRedeemHistory(JSONObject result) {
        StringList data = new StringList();
        data.setCode(result.optInt("rc"));

        JSONArray array = result.optJSONArray("data");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optString converts non-string entries to text, and a null entry becomes "".
            types.add(array.optString(i));
        }
        data.setItems(types);
        return data;
    }

    private static RewardList parseCoinHistory(JSONObject result) {
        RewardList data = new RewardList();
        data.setCode(result.optInt("rc"));

        JSONArray array = result.optJSONArray("data");
        List<CoinBean> coinHistories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Entries that are not objects are skipped, so the history may be shorter than the
                // reply array.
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
                coinHistories.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each "cfg" entry is kept as text next to the history items.
        JSONArray tagArray = result.optJSONArray("cfg");
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }

        data.setItems(coinHistories);
        data.setConfig(tags);
        return data;
    }

    private static RedeemDetail parseRedeem(JSONObject result) {
        RedeemDetail data = new RedeemDetail();
        data.setCode(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setRewards(result.optInt("rewards"));
        data.setPoints(result.optInt("points"));
        data.setIndex(result.optString("index"));
        data.setPointsPerCost(result.optInt("pointsPerCost"));
        data.setRewardsNewUser(result.optInt("rewardsNewUser"));
        data.setUsdRedeemLimit(result.optInt("usdRedeemLimit"));
        // The "cfg" array is kept as the raw JSONArray. It is null when the key is absent.
        data.setCfg(result.optJSONArray("cfg"));
        return data;
    }

    private static RewardItem parsePlay(JSONObject result) {
        RewardItem item = new RewardItem();
        // The reply code is stored as the id, and checkinRemain as the type.
        item.setId(result.optInt("rc"));
        item.setAmount(result.optInt("rewards"));
        item.setPoints(result.optInt("points"));
        item.setType(result.optInt("checkinRemain"));
        item.setTitle(result.optString("msg"));
        return item;
    }

    private static Map<String, String> deviceParams() {
        Map<String, String> params = new HashMap<>();
        // The request keys differ from the AppConfig fields that fill them. gaid and android_id go
        // in unconverted and may be null, while the other values are concatenated, so a null among
        // them is sent as the text "null".
        params.put("gaid", AppConfig.lastShortCode);
        params.put("android_id", AppConfig.lastLanguage);
        params.put("pid", "" + AppConfig.queueSize);
        // The timezone is sent as a whole-hour offset from TimeUtils.
        params.put("timezone", "" + TimeUtils.getTimeZoneOffsetHours());
        params.put("imei", "" + AppConfig.channel);
        params.put("country", "" + AppConfig.country);
        params.put("carrier", "" + AppConfig.statusText);
        // The whole parameter map, including device ids, is written to the debug log.
        DebugLog.logInfo("param" + params);
        return params;
    }

    private static RedeemPoints parseRecordPost(JSONObject result) {
        RedeemPoints data = new RedeemPoints();
        data.setCode(result.optInt("rc"));

        // The "data" array is passed on as-is and is null when the key is absent.
        data.setData(result.optJSONArray("data"));
        return data;
    }

    private static Map<String, String> uidParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    private static RedeemProgress parseVerifyInvite(JSONObject result) {
        RedeemProgress data = new RedeemProgress();
        // The reply code goes into id, points into current and rewards into total.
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

    private static RedeemStatus parseUpdatePoints(JSONObject result) {
        RedeemStatus data = new RedeemStatus();
        // The reply code goes into id and rewards into state.
        data.setId(result.optInt("rc"));
        data.setMessage(result.optString("msg"));
        data.setPoints(result.optInt("points"));
        data.setState(result.optInt("rewards"));
        return data;
    }

    private static Map<String, String> recordParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    private static RedeemRecord parseVersion(JSONObject result) {
        RedeemRecord data = new RedeemRecord();

        data.setStatus(result.optInt("rc"));
        // flag is stored as the code, version_name as the reference, note as the account and url
        // as the time. The reply's rc goes into status.
        data.setCode(result.optInt("flag"));
        data.setReference(result.optString("version_name"));
        data.setAccount(result.optString("note"));
        data.setTime(result.optString("url"));

        return data;
    }

    private static Map<String, String> accountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        params.put("imei", "" + AppConfig.channel);
        params.put("country", "" + AppConfig.country);
        // The carrier is looked up at request time here, whereas deviceParams sends
        // AppConfig.statusText.
        params.put("carrier", "" + PhoneUtil.getCarrierName(MyApplication.getContext()));
        return params;
    }

    private static RedeemStatus parseFetchPoints(JSONObject result) {
        RedeemStatus data = new RedeemStatus();

        // The parsed status is built from rc, msg and points only; rewards is not read here.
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
            // pendingTags is replaced only when the reply carries a non-empty "cfg" array. A
            // missing or empty array keeps the tags from the previous reply.
            AppConfig.pendingTags = tags;
        }
        return model;
    }

    private static Map<String, String> inviteConfigParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + AppConfig.userId);
        return params;
    }

    private static RewardDetail parseInviteConfig(JSONObject result) {
        RewardDetail data = new RewardDetail();
        data.setCode(result.optInt("rc"));

        // The "cfg" field must be a JSON object. Its fields fill the title, the start and deadline
        // times, and the point values for invites and check-ins.
        JSONObject object = result.optJSONObject("cfg");
        data.setTitle(object.optString("title"));
        data.setStartTime(object.optString("start_time"));
        data.setDeadline(object.optString("deadline"));
        data.setInvitePoints(object.optInt("invite_points"));
        data.setCheckinPoints(object.optInt("checkin_points"));
        return data;
    }
}
