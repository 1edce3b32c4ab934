/*
 * Robolectric tests that drive the home screen's four pager tabs (new links, discover, task, me),
 * the reposted list and its row adapter, checking what each screen shows, starts, stores and
 * sends. Helpers build a fully set-up HomeActivity, fetch a tab's fragment view, force a
 * fixed-size layout so RecyclerView holders exist, save Media rows timed within today, and read
 * the next started activity by class or action. Background work is awaited with waitFor polls.
 * Results are checked against LitePal rows, preferences, AppConfig fields, toasts, dialogs and the
 * api fixture inherited from AppTestBase.
 */
package com.elvaren.quickly.ins.task;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.activities.RepostedActivity;
import com.elvaren.quickly.ins.activities.SecondActivity;
import com.elvaren.quickly.ins.adapters.ItemDragAdapter;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.activity.LuckyWheelActivity;
import com.elvaren.quickly.ins.lucky.activity.RulesActivity;
import com.elvaren.quickly.ins.lucky.activity.WithDrawActivity;
import com.elvaren.quickly.ins.lucky.model.WithdrawInfo;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.TimeUtils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    /**
     * Runs the activity through create, start and resume with the given intent, so its extras are
     * handled as on a real launch.
     */
    private static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Moves the pager to the page before reading the fragment's view, so that page is the one
     * shown.
     */
    private static View tab(HomeActivity home, int index) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(index);
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    /**
     * Pops the next activity the application started. It returns the class name when the intent
     * names a component, otherwise its action (a chooser carries only ACTION_CHOOSER), or null
     * when nothing was started. Each call consumes one intent, so calls must follow the order in
     * which the starts happened.
     */
    private static String started(Context from) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Measures and lays the list out at exactly 480 by 2000 pixels; without a layout pass
        // RecyclerView creates no view holders and findViewHolderForAdapterPosition returns null.
        // Calling this again rebinds rows after the data changed.
        list.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 2000);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static Media saved(String code, int status, boolean reposted, int order) {
        Media media = new Media();
        media.setShortCode(code);
        // The media id is "id" plus the short code, which later intents are checked against.
        media.setMediaId("id" + code);
        media.setAuthorName("author of " + code);
        media.setItemStatus(status);
        media.setReposted(reposted);
        // The time is the start of today plus 1000 plus order milliseconds, so every row falls
        // within today: order 2 gives start + 1002, later than order 0 at start + 1000.
        media.setCurrentTime(TimeUtils.startOfDay(System.currentTimeMillis()) + 1000 + order);
        media.save();
        return media;
    }

    @Test
    public void homeHasFourTabsAndHandsOnWhatItIsStartedWith() {
        // A bare intent has no extras, so the started() checks below see only the intents these
        // calls produce.
        HomeActivity home = home(new Intent());
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Me", tabs.getTabAt(3).getText().toString());
        home.selectTaskTab();
        // The task tab is pager index 2.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
        home.openReposted();
        assertEquals(RepostedActivity.class.getName(), started(home));
        // Feedback goes out through a chooser, so started() reports the action rather than a
        // class.
        home.sendFeedback("");
        assertEquals(Intent.ACTION_CHOOSER, started(home));
        home.showRatingDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A messageBody extra forwards to RulesActivity carrying the same text.
        home(new Intent().putExtra("messageBody", "Hello"));
        Intent rules = shadowOf(app()).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("Hello", rules.getStringExtra("messageBody"));
        // The isFromNotification key counts even with an empty value; the mediaId is passed on as
        // media_id inside a "from_notification" bundle.
        home(new Intent().putExtra("isFromNotification", "").putExtra("mediaId", "42"));
        Intent post = shadowOf(app()).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("42", post.getBundleExtra("from_notification").getString("media_id"));
        // A push value of "redeem" opens the redeem history.
        home(new Intent().putExtra("isFromFirebasePush", "redeem"));
        assertEquals(HistoryActivity.class.getName(), started(null));
    }

    @Test
    public void copiedLinkBecomesARowOfTheNewTab() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link carries a query string, but the row is keyed by the short code alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/Bimage00001/?igshid=abc"));
        HomeActivity home = home(new Intent());
        View newTab = tab(home, 0);
        // Status 1 marks the post as loaded; the fetch finishes asynchronously, hence the poll.
        waitFor(() -> MediaRepository.findMediaByShortCode("Bimage00001") != null
                && MediaRepository.findMediaByShortCode("Bimage00001").getItemStatus() == 1);
        RecyclerView list = laidOut(newTab, R.id.fp);
        // i6 is the empty-list view, hidden once a row exists.
        assertEquals(View.GONE, newTab.findViewById(R.id.i6).getVisibility());
        TextView author = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.oz);
        waitFor(() -> author.getText().length() > 0);
        // The clipboard is emptied after the link is taken.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A link whose post cannot be loaded ends with status -1.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/Bmissing0001/"));
        org.robolectric.android.controller.ActivityController<HomeActivity> back =
                Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        waitFor(() -> MediaRepository.findMediaByShortCode("Bmissing0001").getItemStatus() == -1);
        // After a pause and resume, exactly one row with that short code must exist.
        back.pause().resume();
        assertEquals(1, LitePal.where("shortCode = ?", "Bmissing0001").find(Media.class).size());
    }

    /** Swipes the row's menu open and returns its Delete item. */
    private static View swipeDelete(View row) {
        // Scrolling far past the menu width fully reveals the swipe menu.
        row.scrollTo(10000, 0);
        // Walks the row's children until the menu view. The row must contain one, because the loop
        // has no other exit.
        for (int i = 0; ; i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof com.yanzhenjie.recyclerview.swipe.SwipeMenuView) {
                return ((ViewGroup) ((ViewGroup) row).getChildAt(i)).getChildAt(0);
            }
        }
    }

    @Test
    public void newTabOpensReloadsAndDeletesRows() throws Exception {
        // One failed row (status -1) and one loaded row; the test expects the failed one at
        // position 0.
        saved("Bimage00001", -1, false, 0);
        saved("Bvideo00001", 1, false, 1);
        View newTab = tab(home(new Intent()), 0);
        RecyclerView list = laidOut(newTab, R.id.fp);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping jy on a loaded row opens the post, passing its media id in a "from_new" bundle.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.jy).performClick();
        Intent post = shadowOf(app()).getNextStartedActivity();
        assertEquals("idBvideo00001", post.getBundleExtra("from_new").getString("media_id"));
        // Tapping jy on a failed row retries the load instead, which the poll sees as status 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jy).performClick();
        waitFor(() -> MediaRepository.findMediaByShortCode("Bimage00001").getItemStatus() == 1);

        swipeDelete(list.findViewHolderForAdapterPosition(0).itemView).performClick();
        assertEquals("Delete successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(MediaRepository.findMediaByShortCode("Bimage00001"));
        // Laying out again rebinds the list after the removal, so position 0 now holds the
        // remaining row.
        laidOut(newTab, R.id.fp);
        swipeDelete(list.findViewHolderForAdapterPosition(0).itemView).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting the last row brings back the empty view.
        assertEquals(View.VISIBLE, newTab.findViewById(R.id.i6).getVisibility());
    }

    @Test
    public void repostRewardIsGivenOncePerPostAndFiveTimesADay() throws Exception {
        // Six reposted, loaded posts: one more than the daily limit checked below.
        for (int i = 0; i < 6; i++) {
            saved("Bpost" + i, 1, true, i);
        }
        View reposted = Robolectric.setupActivity(RepostedActivity.class).getWindow().getDecorView();
        RecyclerView list = laidOut(reposted, R.id.reposted_list);
        TextView badge = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bl);
        // bl is the reward badge, shown on reposted rows.
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server credits the reward, and the local balance must match it.
        assertEquals(api.coins(AppConfig.userId), AppConfig.coins);
        TextView popup = ShadowDialog.getLatestDialog().findViewById(R.id.o5);
        // The dialog text starts with the credited amount.
        assertTrue(popup.getText().toString().startsWith("+30 "));
        badge.performClick();
        // Tapping the same badge again only shows the cm toast, so a post pays once.
        assertEquals(app().getString(R.string.cm), ShadowToast.getTextOfLatestToast());

        for (int i = 1; i < 5; i++) {
            // Copied to a final local so the lambda can read it. Rows 1 to 4 raise the rewarded
            // count to 2, 3, 4 and 5.
            final long rewarded = i + 1;
            laidOut(reposted, R.id.reposted_list).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bl).performClick();
            waitFor(() -> LitePal.where("repostedReward = 1").find(Media.class).size() == rewarded);
        }
        assertEquals(5, MediaRepository.findOrCreateReward(System.currentTimeMillis()).getRewardsCount());
        // The sixth row is refused with the cl toast because today's record already counts five.
        laidOut(reposted, R.id.reposted_list).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.bl).performClick();
        assertEquals(app().getString(R.string.cl), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoverPagesRefreshesAndTakesFeedback() throws Exception {
        HomeActivity home = home(new Intent());
        View discover = tab(home, 1);
        DiscoverFragment fragment = (DiscoverFragment) ((android.support.v4.app.FragmentPagerAdapter)
                ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getItem(1);
        // The first page holds 20 items.
        waitFor(() -> fragment.items.size() == 20);
        RecyclerView list = laidOut(discover, R.id.fr);
        // Scrolling to the last item and laying out loads the next page. The count reaches 40
        // after the second page and 45 after the third, which adds only five.
        for (int loaded : new int[]{40, 45}) {
            list.scrollToPosition(fragment.items.size() - 1);
            laidOut(discover, R.id.fr);
            waitFor(() -> fragment.items.size() == loaded);
        }

        String first = fragment.items.get(0).getShortCode();
        list.scrollToPosition(0);
        View top = laidOut(discover, R.id.fr).findViewHolderForAdapterPosition(0).itemView;
        // Row binding puts the author in oz, the caption in o9 and the like count as an integer in
        // lu. It shows fm only for enabled items.
        assertEquals(fragment.items.get(0).getAuthorName(), text(top, R.id.oz));
        assertEquals(fragment.items.get(0).getCaptionText(), text(top, R.id.o9));
        assertEquals("" + (int) fragment.items.get(0).getLikeCount(), text(top, R.id.lu));
        assertEquals(fragment.items.get(0).isEnabled(), top.findViewById(R.id.fm).getVisibility() == View.VISIBLE);
        // Tapping a row opens the post with its short code in a "from_discover" bundle.
        top.performClick();
        assertEquals(first, shadowOf(app()).getNextStartedActivity().getBundleExtra("from_discover").getString("shortcode"));
        feedback(list, 0, R.id.feed_like);
        assertEquals(app().getString(R.string.bg), ShadowToast.getTextOfLatestToast());
        // Unliking stores the short code in the "blackshortcodes" preference and removes the row,
        // so position 0 now holds a different post.
        feedback(list, 0, R.id.feed_unlike);
        assertEquals(first, PrefsUtil.getPreference("blackshortcodes", ""));
        assertFalse(fragment.items.get(0).getShortCode().equals(first));
        String second = fragment.items.get(0).getShortCode();
        // Reporting opens a popup of reasons. Choosing j2 sends the user id, short code and reason
        // text, joined by spaces, to the api fixture and then shows the df toast.
        feedback(list, 0, R.id.feed_report);
        TextView spam = popup().getContentView().findViewById(R.id.j2);
        spam.performClick();
        waitFor(() -> app().getString(R.string.df).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AppConfig.userId + " " + second + " " + spam.getText(), api.reports().get(api.reports().size() - 1));

        View pull = discover.findViewById(R.id.gf);
        // A drag on gf from y 10 down to y 600 pulls the list to refresh.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
        }
        // The refreshed list holds 18 items, none of them the blocked post.
        waitFor(() -> fragment.items.size() == 18);
        for (com.elvaren.quickly.ins.bean.InsItem item : fragment.items) {
            assertFalse(item.getShortCode().equals(first));
        }
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static void feedback(RecyclerView list, int row, int choice) {
        // Lays out the list again through its parent, which finds it by fr, then taps the row's fa
        // button; the choice is read from the popup that tap opened.
        laidOut((View) list.getParent(), R.id.fr).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.fa).performClick();
        popup().getContentView().findViewById(choice).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void taskTabShowsEachRowsRewardTickerAndChecksIn() throws Exception {
        // The four reward values are set before the tab is built, and each label shows "+ "
        // followed by its value.
        AppConfig.inviteReward = 1000;
        AppConfig.repostReward = 50;
        AppConfig.rewardVideoReward = 100;
        AppConfig.lastCheckinReward = 70;
        View task = tab(home(new Intent()), 2);
        assertEquals("+ 1000", text(task, R.id.nc));
        assertEquals("+ 50", text(task, R.id.nd));
        assertEquals("+ 100", text(task, R.id.ne));
        assertEquals("+ 70", text(task, R.id.ng));
        // km becomes visible only after background work, hence the poll.
        waitFor(() -> task.findViewById(R.id.km).getVisibility() == View.VISIBLE);

        // b_ opens the check-in board. Its ba button checks in and replaces the board with a
        // result dialog reading "You won ...".
        task.findViewById(R.id.b_).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.ba).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != board);
        assertEquals(api.coins(AppConfig.userId), AppConfig.coins);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.o0).startsWith("You won "));
        // A second check-in with the stored check-in time in place shows the ad toast.
        board.findViewById(R.id.ba).performClick();
        assertEquals(app().getString(R.string.ad), ShadowToast.getTextOfLatestToast());

        // Removing the stored check-in time lets another check-in through, after which the counter
        // reads 1.
        PrefsUtil.removePreference("checkintime");
        task.findViewById(R.id.b_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ba).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(app().getString(R.string.ad)));
        assertEquals(1, (int) (Integer) PrefsUtil.getPreference("checkinnum", 0));

        // bi opens the lucky wheel and bt the reposted list.
        task.findViewById(R.id.bi).performClick();
        assertEquals(LuckyWheelActivity.class.getName(), started(null));
        task.findViewById(R.id.bt).performClick();
        assertEquals(RepostedActivity.class.getName(), started(null));
    }

    @Test
    public void meTabMenuChecksUpdateAndSendsTheSimOnPermission() throws Exception {
        await(com.elvaren.quickly.ins.lucky.LuckyApi.getRedeemHistory());
        HomeActivity home = home(new Intent());
        View me = tab(home, 3);
        // The user label is "U_" followed by the numeric id.
        assertEquals("U_" + AppConfig.userId, text(me, R.id.oi));
        me.findViewById(R.id.br).performClick();
        assertEquals(WithDrawActivity.class.getName(), started(null));
        // be switches the pager to the task tab, index 2.
        me.findViewById(R.id.be).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());

        // With update code 0, the hn check ends in the c4 toast.
        api.setUpdate(0, "", "", "");
        me.findViewById(R.id.hn).performClick();
        waitFor(() -> app().getString(R.string.c4).equals(ShadowToast.getTextOfLatestToast()));
        // With code 3 and a store link, the check marks the app premium and shows a dialog with
        // the message. Registering a resolver for the market intent lets that intent resolve. The
        // intent is built from the link's id parameter and started by op.
        api.setUpdate(3, "2.0", "A new version is out", "https://play.google.com/store/apps/details?id=com.other.app");
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.other.app"));
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
        me.findViewById(R.id.hn).performClick();
        waitFor(() -> AppConfig.isPremium);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("A new version is out", text(rate.getWindow().getDecorView(), R.id.oq));
        rate.findViewById(R.id.op).performClick();
        assertEquals("market://details?id=com.other.app", shadowOf(app()).getNextStartedActivity().getDataString());
        // Resets the fixture so the update offer does not carry into later checks.
        api.setUpdate(0, "", "", "");

        // The carrier name sent later is TelephonyManager's network operator name.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TestNet");
        me.findViewById(R.id.oh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.op).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the permission result by hand with request code 1 and a grant result of 0
        // (PERMISSION_GRANTED); the carrier name then reaches the api fixture.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        waitFor(() -> "TestNet".equals(api.carrier(AppConfig.userId)));
    }

    @Test
    public void reusedRowShowsNoRepostBadgeForAPostStillLoading() {
        // One reposted, loaded row and one still-loading (status 0) row.
        List<Media> rows = Arrays.asList(saved("Bpost0", 1, true, 0), saved("Bpost1", 0, false, 1));
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView.Adapter adapter = new ItemDragAdapter(R.layout.bk, rows, host);
        // One holder is bound twice, as RecyclerView does when it reuses a view. Binding the
        // second row must hide the badge the first row showed.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.bl).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.bl).getVisibility());
    }

    @Test
    public void checkInMovesTheSmallBalanceWhereACommaSeparatesDecimals() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma; finally restores the old default so
        // other tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Logs in for a fresh user id, whose balance is then set to 12000 coins.
            AppConfig.userId = ((WithdrawInfo) await(LuckyApi.login())).getUserId();
            api.setCoins(AppConfig.userId, 12000);
            View task = tab(home(new Intent()), 2);
            // The balance label jz reads 0,00 before the check-in.
            assertEquals("0,00", text(task, R.id.jz));
            task.findViewById(R.id.b_).performClick();
            Dialog board = ShadowDialog.getLatestDialog();
            board.findViewById(R.id.ba).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != board);
            // Advancing the main looper two seconds runs the delayed label update, after which
            // 12000 coins show as 1,20.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("1,20", text(task, R.id.jz));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void newTabLeftBehindIsNotUpdated() throws Exception {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        View empty = tab(screen.get(), 0).findViewById(R.id.i6);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The screen is destroyed before the row is saved and NewFragment refreshes. The destroyed
        // tab's empty view stays visible, so the refresh does not update a fragment whose activity
        // is gone.
        screen.pause().stop().destroy();
        saved("Bimage00001", 1, false, 0);
        NewFragment.refresh();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
