/*
 * Holds process-wide settings as mutable static fields, fills some of them from server JSON and
 * writes selected ones to preferences through PrefsUtil. setRewardConfigJson stores the reward
 * config text, and parseRewardConfig turns it into coin costs, reward amounts and check-in
 * rewards, reading the l1 or l2 column according to PhoneUtil.isUsRegion; setPhoneStateGranted can
 * run that parse again after it reads the SIM country. The lucky-wheel JSON stored by
 * setLuckyWheelConfig becomes LuckyItem entries in parseTextItems. getPageRegion loads a list of
 * page ranges from the square_page_regions preference on its first call, and that first call must
 * come before updatePageRegion, which uses the list directly and writes each change back. The
 * getters at the end build endpoint URLs from apiBaseUrl.
 */
package com.elvaren.quickly.ins.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.LuckyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    public static String updateUrl;

    /**
     * Ordered [start, end] page ranges; the last entry is the one getPageRegion reports and
     * updatePageRegion extends or shrinks. Null until getPageRegion first runs.
     */
    private static ArrayList<int[]> pageRegions;
    public static boolean isAdEnabled = true;
    public static boolean isRewardEnabled;
    public static String rewardConfigJson;
    public static String luckyWheelConfigJson; //lucky wheel config
    public static int userId;
    public static int coins;
    public static boolean isInvited;
    public static boolean showFirstWarning = true;
    public static String repostShortCode = "";
    public static Bitmap stampBitmap;
    public static int inviteCoins = 500;
    public static Bitmap watermarkBitmap;
    public static String watermarkPosition = "none";
    public static String gaid = "";
    /**
     * Check-in reward per day, read from the chosen column of rewards.checkin; parseRewardConfig
     * assigns a new list at the start of every call.
     */
    public static List<Integer> checkinRewards = new ArrayList<>();
    public static String shareTitle;
    public static String androidId = "";
    public static int playCost;
    public static int redeemLimit;
    public static int pid;
    public static String cardCount = "";
    public static boolean phoneStateGranted;
    /**
     * Default value, replaced by the final check-in entry whenever a check-in array is parsed.
     */
    public static int lastCheckinReward = 10;
    public static int glViewWidth;
    public static boolean isFirstLaunch;
    public static int videoHeight;
    public static int glViewHeight;
    public static String imei = "";
    public static int videoDurationMs;
    public static int videoWidth;
    /**
     * Wheel segment texts rebuilt by parseTextItems; as a Vector, each single add or clear call is
     * synchronized.
     */
    public static List<LuckyItem> rewardTexts = new Vector<>();
    public static String simCountry = "";
    public static String countryCode = "";

    public static boolean isPremium;
    public static boolean isTrialUsed;
    public static String fcmToken = "";
    public static long refreshIntervalMinutes = 10;
    public static int checkinDays;

    public static int inviteReward = 500;
    public static int invitedReward = 100;
    public static int repostReward = 10;
    public static int rewardVideoReward = 20;

    /**
     * Every URL getter at the end of the class starts with this value, so changing it moves all
     * endpoints together.
     */
    public static String apiBaseUrl = "https://www.sample-app.example/v4";
    public static String postUrlPrefix = "https://www.instagram.com/p/";
    public static int sortMode = 1;
    public static int pageStep = 1;
    public static String lastShareChannel = "";
    public static List<String> pendingTags = new ArrayList<>();
    /**
     * parseRewardConfig appends the images string on each parse that gets past the JSON object, so
     * repeated parses add repeated entries; a missing key adds an empty string.
     */
    public static List<String> imageUrls = new ArrayList<>();
    public static String inviteUrlPrefix = "http://www.sample-app.example/invite/";
    public static String locale = "";
    public static String carrier = "";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.elvaren.elf.pro&hl=en";

    public static void parseRewardConfig() {
        // The list is replaced before the null and empty checks, so a missing config leaves
        // check-in rewards empty rather than holding the previous values.
        checkinRewards = new ArrayList<>();
        if (rewardConfigJson == null) {
            return;
        }
        if (TextUtils.isEmpty(rewardConfigJson)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rewardConfigJson);
            // optInt gives 0 when rc is absent, so a config without rc is handled like rc 0 and
            // fully parsed.
            int rc = object.optInt("rc");
            // Coins are overwritten and persisted only when the key is present; without it the
            // current balance stays.
            if (object.has("points")){
                setCoins(object.optInt("points"));
            }
            imageUrls.add(object.optString("images"));
            String cfg = "";
            // The region decides which column every reward object is read from, e.g.
            // rewards.rePost.points_l1 in the US region and points_l2 elsewhere.
            if (PhoneUtil.isUsRegion()) {
                cfg = "points_l1";
            } else {
                cfg = "points_l2";
            }
            // Only rc 0 applies the reward rules; any other rc stops after coins and images.
            if (rc == 0) {
                int limit = object.optInt("usdRedeemLimit");
                JSONArray cfgArray = object.optJSONArray("cfg");
                JSONObject rewardsObject = object.optJSONObject("rewards");
                if (rewardsObject != null) {
                    JSONObject firstObf = rewardsObject.optJSONObject("firstPlay");
                    int firstPlay = firstObf.optInt(cfg);
                    int playGameCost = rewardsObject.optJSONObject("playGameCost").optInt(cfg);
                    int repostCoin = rewardsObject.optJSONObject("rePost").optInt(cfg);
                    int rewardVideo = rewardsObject.optJSONObject("rewardsVideo").optInt(cfg);
                    int invite = rewardsObject.optJSONObject("invite").optInt(cfg);
                    int invited = rewardsObject.optJSONObject("invited").optInt(cfg);

                    JSONArray checkinObj = rewardsObject.optJSONObject("checkin").optJSONArray(cfg);
                    if (checkinObj != null) {
                        checkinRewards.clear();
                        for (int i = 0; i < checkinObj.length(); i++) {
                            // Each element is cast directly to Integer, so the check-in array is
                            // expected to hold plain JSON integers.
                            Integer resultString = (Integer) checkinObj.opt(i);
                            checkinRewards.add(resultString);
                        }
                        // The last check-in reward becomes lastCheckinReward, so the array must not be
                        // empty.
                        lastCheckinReward = checkinRewards.get(checkinObj.length() - 1);
                    }
                    // Arguments map as: firstPlay to redeemLimit, usdRedeemLimit to cardCount,
                    // invite to inviteReward, invited to invitedReward.
                    AppConfig.applyRewardRules(playGameCost, firstPlay, limit, repostCoin, rewardVideo, invite, invited);
                    // The invite amount is stored twice: here as inviteCoins and, through
                    // applyRewardRules, as inviteReward.
                    AppConfig.inviteCoins = invite;
                }
            }
        } catch (JSONException e) {
            // A parse failure only prints the trace; fields already assigned before the failure,
            // such as coins, keep their new values.
            e.printStackTrace();
        }
    }

    public static void setCoins(int coins0) {
        // Updates the in-memory balance and writes the same value to the coins preference.
        coins = coins0;
        PrefsUtil.putPreference("coins", coins);
    }

    public static void updatePageRegion(int pageSource, int cursor) {
        // An empty list always starts a one-page range [cursor, cursor], whatever pageSource is;
        // with a non-empty list, pageSource 2 changes nothing but the preference is still
        // rewritten.
        if (pageRegions.size() > 0) {
            if (pageSource != 2) {
                // A cursor at or below the newest range's end is accepted only when it is the page
                // just before that range's start; any other such cursor is logged and ignored.
                if (pageRegions.get(pageRegions.size() - 1)[1] >= cursor) {
                    if (cursor + 1 != pageRegions.get(pageRegions.size() - 1)[0]) {
                        DebugLog.logError("Invalid page num: " + cursor);
                    } else {
                        // Extends the range downward: with last range [5,8] and cursor 4, start
                        // drops to 4. The clamp keeps start at 1 or above.
                        pageRegions.get(pageRegions.size() - 1)[0]--;
                        if(pageRegions.get(pageRegions.size() - 1)[0] < 1) {
                            pageRegions.get(pageRegions.size() - 1)[0] = 1;
                        }
                        // When the new start reaches the previous range's end, the two ranges
                        // join: [1,4] and [4,8] become [1,8] and the last entry is removed.
                        if (pageRegions.size() >= 2 && pageRegions.get(pageRegions.size() - 2)[1] == pageRegions.get(pageRegions.size() - 1)[0]) {
                            pageRegions.get(pageRegions.size() - 2)[1] = pageRegions.get(pageRegions.size() - 1)[1];
                            pageRegions.remove(pageRegions.get(pageRegions.size() - 1));
                        }
                    }
                } else {
                    // A cursor exactly one past the end extends the range, e.g. [5,8] with 9 gives
                    // [5,9]; a gap such as cursor 12 starts a new [12,12] range.
                    if (cursor - pageRegions.get(pageRegions.size() - 1)[1] == 1) {
                        pageRegions.get(pageRegions.size() - 1)[1] = cursor;
                    } else {
                        pageRegions.add(new int[]{cursor, cursor});
                    }
                }
            }
        } else {
            pageRegions.add(new int[]{cursor, cursor});
        }


        // Serializes as start,end pairs joined by semicolons, e.g. 1,8;12,12, the format
        // getPageRegion splits when loading.
        StringBuilder pageStr = new StringBuilder();
        for (int i = 0; i < pageRegions.size(); i++) {
            if (i == pageRegions.size() - 1) {
                pageStr.append(pageRegions.get(i)[0]).append(",").append(pageRegions.get(i)[1]);
            } else {
                pageStr.append(pageRegions.get(i)[0]).append(",").append(pageRegions.get(i)[1]).append(";");
            }
        }

        PrefsUtil.putPreference("square_page_regions", pageStr.toString());
    }

    public static void setRedeemConfig(int cost, int redeem, int count) {
        // Sets only the first three of the values applyRewardRules sets; count is kept as text in
        // cardCount.
        playCost = cost;
        redeemLimit = redeem;
        cardCount = "" + count;
    }

    public static void applyRewardRules(int cost, int redeem, int count, int repostCoin0, int rewardVideo0, int invite0, int invited0) {
        // Overwrites all seven reward values at once; callers pass them positionally, so argument
        // order decides which field gets which amount.
        playCost = cost;
        redeemLimit = redeem;
        cardCount = "" + count;
        repostReward = repostCoin0;
        rewardVideoReward = rewardVideo0;
        inviteReward = invite0;
        invitedReward = invited0;
    }

    public static void setRewardEnabled(boolean enable) {
        isRewardEnabled = enable;
    }

    public static boolean isRewardCfgChanged(String cfg) {
        // Compares with the last text saved by setRewardConfigJson under rewardcfg;
        // TextUtils.equals also counts two nulls as equal.
        String lastRewardcfg = (String) PrefsUtil.getPreference("rewardcfg", "");
        if (TextUtils.equals(cfg, lastRewardcfg)) {
            DebugLog.logInfo("use cached cfg");
            return false;
        }
        return true;
    }

    public static void parseTextItems() {

        try {
            // The top-level value must be a JSON array of objects.
            JSONArray cfgArray = new JSONArray(luckyWheelConfigJson);
            String cfg = "";
            if (PhoneUtil.isUsRegion()) {
                cfg = "text_l1";
            } else {
                cfg = "text_l2";
            }
            // Cleared only after the array parses; if any JSONException is thrown, the catch
            // clears the list again, so it never stays partly filled.
            rewardTexts.clear();
            for (int i = 0; i < cfgArray.length(); i++) {
                JSONObject textObj = cfgArray.getJSONObject(i);
                String type = textObj.optString("type");
                // Missing type or text fields become empty strings through optString.
                String text = textObj.optString(cfg);
                LuckyItem luckyItem = new LuckyItem(type, text);
                rewardTexts.add(luckyItem);
            }
        } catch (JSONException ignore) {
            ignore.printStackTrace();
            rewardTexts.clear();
        }
    }

    public static void setUserId(int uid) {
        userId = uid;
        // The uid preference is written on every call; the analytics user id is set only for a
        // positive id and only once, while the firebase_setuid preference is absent.
        PrefsUtil.putPreference("uid", userId);
        if (userId > 0) {
            if (!PrefsUtil.hasPreference("firebase_setuid")){
                FirebaseAnalytics.getInstance(MyApplication.getInstance()).setUserId(""+userId);
                PrefsUtil.putPreference("firebase_setuid", Boolean.TRUE);
            }
        }
    }

    public static void setRewardConfigJson(String rewardConfigJson0) {
        rewardConfigJson = rewardConfigJson0;
        // Saving here is what isRewardCfgChanged later compares against; parsing is a separate
        // call to parseRewardConfig.
        PrefsUtil.putPreference("rewardcfg", rewardConfigJson);
    }

    public static void setPhoneStateGranted(boolean granted) {
        phoneStateGranted = granted;
        // The SIM country is read on every call, whether or not permission was granted.
        simCountry = PhoneUtil.getSimCountry(MyApplication.getInstance());
        // The reward config is parsed again only when the permission is granted and in the US region.
        if (granted && PhoneUtil.isUsRegion()) {
            parseRewardConfig();
        }
    }

    public static PageRegion getPageRegion(int type) {
        PageRegion pageRegion = new PageRegion();
        // The ranges are loaded from preferences once per process; later calls reuse the in-memory
        // list that updatePageRegion keeps in step with the preference.
        if (pageRegions == null) {
            pageRegions = new ArrayList<>();
            String rgStr = (String) PrefsUtil.getPreference("square_page_regions", "");
            // Each pair must be two integers separated by a comma; anything else throws from
            // parseInt or the array index.
            if (!TextUtils.isEmpty(rgStr)) {
                String[] pairs = rgStr.split(";");
                for (String pair : pairs) {
                    String[] pg = pair.split(",");
                    pageRegions.add(new int[]{Integer.parseInt(pg[0]),Integer.parseInt(pg[1])});
                }
            }
        }


        // Type 2 moves the newest range's start one page earlier, clamped at 1, merges with the
        // previous range if they meet, and labels the result with the new start, e.g. [5,8]
        // becomes [4,8] with label 4.
        if (type == 2) {
            if (pageRegions.size() > 0) {
                pageRegions.get(pageRegions.size() - 1)[0]--;
                if(pageRegions.get(pageRegions.size() - 1)[0] < 1) {
                    pageRegions.get(pageRegions.size() - 1)[0] = 1;
                }
                //update regions
                if (pageRegions.size() >= 2 && pageRegions.get(pageRegions.size() - 2)[1] == pageRegions.get(pageRegions.size() - 1)[0]) {
                    pageRegions.get(pageRegions.size() - 2)[1] = pageRegions.get(pageRegions.size() - 1)[1];
                    pageRegions.remove(pageRegions.get(pageRegions.size() - 1));
                }
                pageRegion.label = "" + pageRegions.get(pageRegions.size() - 1)[0];
            }
        } else {
            pageRegion.label = "last";
        }

        // With no ranges, start and end stay 0 and, for type 2, label stays null.
        if (pageRegions.size() > 0) {
            pageRegion.start = pageRegions.get(pageRegions.size() - 1)[0];
            pageRegion.end = pageRegions.get(pageRegions.size() - 1)[1];
        }

        return pageRegion;
    }

    public static void markInvited() {
        // The first call only writes the flag and leaves isInvited unchanged; from the next call
        // on, including in later runs since the preference persists, isInvited becomes true.
        if (PrefsUtil.hasPreference("isInvited")) {
            isInvited = true;
        } else {
            PrefsUtil.putPreference("isInvited", Boolean.TRUE);
        }
    }

    public static void setLuckyWheelConfig(String luckyWheelConfignew) {
        luckyWheelConfigJson = luckyWheelConfignew;
        // The field is always updated; the preference is written on first use and afterwards only
        // when the text differs from the stored one. Parsing is left to parseTextItems.
        if (!PrefsUtil.hasPreference("luckywheelcfg")) {
            PrefsUtil.putPreference("luckywheelcfg", luckyWheelConfigJson);
            return;
        }
        String lastluckyWheelcfg = (String) PrefsUtil.getPreference("luckywheelcfg", "");
        if (TextUtils.equals(luckyWheelConfigJson, lastluckyWheelcfg)) return;
        PrefsUtil.putPreference("luckywheelcfg", luckyWheelConfigJson);
    }

    public static void markFirstWarningShown() {
        // On the first call the flag is written and showFirstWarning stays true; from the next
        // call on it is set to false.
        if (PrefsUtil.hasPreference("isFirstWarning")) {
            showFirstWarning = false;
        } else {
            PrefsUtil.putPreference("isFirstWarning", Boolean.TRUE);
        }
    }

    /**
     * Result of getPageRegion: start and end of the newest range, both 0 when there is none, and a
     * label that is a page number for type 2 and last otherwise.
     */
    public static class PageRegion {
        public int start = 0;
        public int end = 0;
        public String label;
    }

    public static String getCfgUrl() {
        // Each getter here appends a fixed path to apiBaseUrl; this one gives the base followed by
        // /cfg.
        return apiBaseUrl + "/cfg";
    }

    public static String getNewUserUrl() {
        return apiBaseUrl + "/user/new";
    }

    public static String getInviteCfgUrl() {
        return apiBaseUrl + "/user/inviteCfg";
    }

    public static String getVerifyInviteUrl() {
        return apiBaseUrl + "/user/verifyInvite";
    }

    public static String getUpdateUrl() {
        return apiBaseUrl + "/user/update";
    }

    public static String getListFriendsUrl() {
        return apiBaseUrl + "/user/listFriends";
    }

    public static String getTokenUrl() {
        return apiBaseUrl + "/user/token";
    }

    public static String getLuckyPlayUrl() {
        return apiBaseUrl + "/lucky/play";
    }

    public static String getLuckyCfgUrl() {
        return apiBaseUrl + "/lucky/cfg";
    }

    public static String getPointsListUrl() {
        return apiBaseUrl + "/points/list";
    }

    public static String getPointsUpdateUrl() {
        return apiBaseUrl + "/points/update";
    }

    public static String getCheckinUrl() {
        return apiBaseUrl + "/points/checkin";
    }

    public static String getRedeemUrl() {
        return apiBaseUrl + "/points/redeem";
    }

    public static String getExchangedRecordUrl() {
        return apiBaseUrl + "/points/listExchangedRecord";
    }

    public static String getRedeemRecordUrl() {
        return apiBaseUrl + "/points/listRedeemRecord";
    }

    public static String getReportUrl() {
        return apiBaseUrl + "/square/report";
    }

    public static String getCheckUpdateUrl() {
        return apiBaseUrl + "/checkUpdate";
    }

    public static String getShortcodeAddUrl() {
        return apiBaseUrl + "/shortcode/add";
    }

    public static String getSquareListUrl() {
        return apiBaseUrl + "/square/list2";
    }
}
