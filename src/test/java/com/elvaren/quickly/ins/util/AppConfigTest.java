/*
 * Tests AppConfig's parsing of the reward config, the page regions kept in the
 * "square_page_regions" preference, share text built from the share title, and TimeUtils day
 * bounds. Each test sets static fields or preferences first and reads results back from AppConfig,
 * PrefsUtil or a started intent.
 */
package com.elvaren.quickly.ins.util;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elvaren.quickly.ins.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppConfigTest extends AppTestBase {

    /**
     * Reward config template: %d takes the rc code, and each reward has a points_l1 and a
     * points_l2 value. The check-in reward holds a seven-entry list per column.
     */
    private static final String CFG = "{\"rc\":%d,\"points\":1234,\"usdRedeemLimit\":2,\"rewards\":{"
            + "\"firstPlay\":{\"points_l1\":5000,\"points_l2\":3000},\"playGameCost\":{\"points_l1\":100,\"points_l2\":90},"
            + "\"rePost\":{\"points_l1\":50,\"points_l2\":30},\"rewardsVideo\":{\"points_l1\":70,\"points_l2\":40},"
            + "\"invite\":{\"points_l1\":1000,\"points_l2\":500},\"invited\":{\"points_l1\":600,\"points_l2\":300},"
            + "\"checkin\":{\"points_l1\":[1,2,3,4,5,6,70],\"points_l2\":[1,1,1,1,1,1,7]}}}";

    @Test
    public void rewardConfigTakesTheRegionsColumn() {
        // "us" selects the points_l1 column. lastCheckinReward is the last check-in entry, here
        // 70.
        AppConfig.simCountry = "us";
        AppConfig.setRewardConfigJson(String.format(CFG, 0));
        AppConfig.parseRewardConfig();
        assertEquals(1234, AppConfig.coins);
        assertEquals(100, AppConfig.playCost);
        assertEquals(50, AppConfig.repostReward);
        assertEquals(1000, AppConfig.inviteReward);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 70), AppConfig.checkinRewards);
        assertEquals(70, AppConfig.lastCheckinReward);

        // Parsing the same JSON again with "de" switches to points_l2, so the last check-in entry
        // becomes 7.
        AppConfig.simCountry = "de";
        AppConfig.parseRewardConfig();
        assertEquals(90, AppConfig.playCost);
        assertEquals(30, AppConfig.repostReward);
        assertEquals(7, AppConfig.lastCheckinReward);
    }

    @Test
    public void rewardConfigWithErrorCodeKeepsTheRewards() {
        AppConfig.simCountry = "us";
        AppConfig.setRewardConfigJson(String.format(CFG, 0));
        AppConfig.parseRewardConfig();
        // With rc 12 and points 99, the balance still updates to 99, playCost keeps its earlier
        // 100, and the check-in list ends up empty.
        AppConfig.setRewardConfigJson(String.format(CFG, 12).replace("1234", "99"));
        AppConfig.parseRewardConfig();
        assertEquals(99, AppConfig.coins);
        assertEquals(100, AppConfig.playCost);
        assertEquals(0, AppConfig.checkinRewards.size());
    }

    @Test
    public void pageRegionsGrowMergeAndPersist() throws Exception {
        // Two stored regions, pages 1 to 4 and 6 to 8, written as start,end pairs joined by
        // semicolons.
        PrefsUtil.putPreference("square_page_regions", "1,4;6,8");
        // The first lookup returns the gap page 5 as a region running to 8; the second is labeled
        // "1" and also ends at 8.
        AppConfig.PageRegion region = AppConfig.getPageRegion(2);
        assertEquals("5", region.label);
        assertEquals(5, region.start);
        assertEquals(8, region.end);
        region = AppConfig.getPageRegion(2);
        assertEquals("1", region.label);
        assertEquals(8, region.end);
        // Recording page 1 merges both regions into the single pair "1,8".
        AppConfig.updatePageRegion(2, 1);
        assertEquals("1,8", PrefsUtil.getPreference("square_page_regions", ""));

        // Extending to 9 and adding 12 gives two pairs. Then 5 lies inside the first pair and
        // changes nothing, while 11 joins the pair at 12 as "11,12".
        AppConfig.updatePageRegion(1, 9);
        AppConfig.updatePageRegion(3, 12);
        assertEquals("1,9;12,12", PrefsUtil.getPreference("square_page_regions", ""));
        AppConfig.updatePageRegion(1, 5);
        AppConfig.updatePageRegion(1, 11);
        assertEquals("1,9;11,12", PrefsUtil.getPreference("square_page_regions", ""));
        // getPageRegion(1) then returns the final region, 11 to 12, labeled "last".
        region = AppConfig.getPageRegion(1);
        assertEquals("last", region.label);
        assertEquals(11, region.start);
        assertEquals(12, region.end);
    }

    @Test
    public void shareTitleWithAPercentSignIsSharedAsWritten() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppConfig.userId = 7;
        // A percent sign in the title must reach the share text unchanged, followed by the user id
        // 7. The title is reset in finally.
        AppConfig.shareTitle = "Earn 100% free gift cards: ";
        try {
            ShareHelper.share(activity, "me");
        } finally {
            AppConfig.shareTitle = null;
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Earn 100% free gift cards: 7",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dayBoundsAreThoseOfTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        // Shanghai is eight hours ahead of UTC, so 01:00 UTC is nine in the morning there. Local
        // midnight falls at 16:00 UTC the day before, and the day ends at 15:59:59.999 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long nineAm = Instant.parse("2026-12-16T01:00:00Z").toEpochMilli();
            assertEquals(Instant.parse("2026-12-15T16:00:00Z").toEpochMilli(), TimeUtils.startOfDay(nineAm));
            assertEquals(Instant.parse("2026-12-16T15:59:59.999Z").toEpochMilli(), TimeUtils.endOfDay(nineAm));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
