/*
 * Exercises the lucky-wheel, withdraw, redeem history and status, invite, friends, notices and
 * check-in screens against the test API server. Users are created with newUser, which switches
 * AppConfig to a fresh android id and lets the first API call register it. Coin balances are set
 * on the server and in AppConfig so that both sides agree. Lists are read through firstRow, which
 * lays a RecyclerView out at a fixed size so its rows exist. Tests that change schedulers or the
 * default time zone restore them in finally blocks.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.bean.PlacardBean;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.LuckyMonkeyPanelView;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.PrefsUtil;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class LuckyScreensTest extends AppTestBase {

    /** A new user on a device of its own, as the app's user. */
    private static int newUser() throws Exception {
        AppConfig.userId = 0;
        AppConfig.androidId = Long.toHexString(System.nanoTime());
        await(LuckyApi.getRedeemHistory());
        return AppConfig.userId;
    }

    private static String text(Object in, int id) {
        // Accepts an activity, a dialog or a view and reads the TextView with the given id under
        // its root.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View firstRow(RecyclerView list) {
        // Measures and lays the list out at 480 x 900 so it creates and binds its rows; without a
        // layout pass it has no children.
        list.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 900);
        list.layout(0, 0, 480, 900);
        return list.getChildAt(0);
    }

    private static Intent scheduleOpened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LuckyScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("me@example.com", next.getStringExtra("account"));
        return next;
    }

    @Test
    public void spinStopsOnCellTheDialogNames() throws Exception {
        // The wheel's timed steps run on the computation scheduler, which is replaced by a virtual
        // clock that moves only through advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            LuckyWheelActivity a = setupActivity(LuckyWheelActivity.class);
            LuckyMonkeyPanelView panel = a.findViewById(R.id.hj);
            a.findViewById(R.id.b9).performClick();
            // ads_count falling from 1 to 0 shows the spin used its chance.
            waitFor(() -> (Integer) PrefsUtil.getPreference("ads_count", 1) == 0);
            int before = AppConfig.coins;
            clock.advanceTimeBy(6, TimeUnit.SECONDS);
            waitFor(() -> !panel.isGameRunning());
            Thread.sleep(400);
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            waitFor(() -> getLatestDialog() != null);
            String lit = "";
            // Cells whose ik view is not visible are the ones the wheel stopped on; their o1 texts
            // are joined into lit and compared with the dialog's message.
            for (int id : new int[]{R.id.g4, R.id.g5, R.id.g6, R.id.g7, R.id.g8, R.id.g9, R.id.g_, R.id.ga}) {
                View cell = panel.findViewById(id);
                if (cell.findViewById(R.id.ik).getVisibility() != View.VISIBLE) lit += text(cell, R.id.o1);
            }
            assertEquals(a.getString(R.string.b0, lit), text(getLatestDialog(), R.id.o0));
            // The spin is charged playCost, so the prize is the net change plus that cost: before
            // 100, cost 10, after 140 gives won 50.
            int won = AppConfig.coins - before + AppConfig.playCost;
            assertTrue(text(getLatestDialog(), R.id.nk).startsWith("+" + won + " coins"));
        } finally {
            // Restores the default schedulers so other tests are not left on the virtual clock.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void noChanceOrFailedLoginLeavesWheelUsable() throws Exception {
        // With no chance left the spin is refused with a toast and nothing runs.
        PrefsUtil.putPreference("ads_count", 0);
        setupActivity(LuckyWheelActivity.class).findViewById(R.id.b9).performClick();
        assertEquals("Watch video for more chance", getTextOfLatestToast());
        PrefsUtil.putPreference("ads_count", 1);
        // Replacing "/v4" with "/gone" makes the app's requests fail, so the spin must end in the
        // e2 toast with the panel stopped.
        AppConfig.apiBaseUrl = api.baseUrl().replace("/v4", "/gone");
        LuckyWheelActivity a = setupActivity(LuckyWheelActivity.class);
        LuckyMonkeyPanelView panel = a.findViewById(R.id.hj);
        a.findViewById(R.id.b9).performClick();
        waitFor(() -> a.getString(R.string.e2).equals(getTextOfLatestToast()));
        assertFalse(panel.isGameRunning());
    }

    @Test
    public void withdrawNeedsCoinsAndAccount() throws Exception {
        int uid = newUser();
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        WithDrawActivity a = setupActivity(WithDrawActivity.class);
        a.findViewById(R.id.bm).performClick();
        // With 0 coins the withdraw is refused with a toast before any dialog opens.
        assertEquals(a.getString(R.string.cc), getTextOfLatestToast());
        api.setCoins(uid, 25000);
        AppConfig.coins = 25000;
        a.findViewById(R.id.bm).performClick();
        Dialog dialog = getLatestDialog();
        dialog.findViewById(R.id.jl).performClick();
        // An empty account is rejected with a toast and the dialog stays open.
        assertEquals(a.getString(R.string.bt), getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.dq)).setText("me@example.com");
        dialog.findViewById(R.id.jl).performClick();
        // 25000 - 5000 = 20000 coins are taken on both the app and the server, and the schedule
        // screen shows "$ 2".
        waitFor(() -> AppConfig.coins == 5000 && api.coins(uid) == 5000);
        assertEquals("$ 2", scheduleOpened(a).getStringExtra("money"));
    }

    @Test
    public void redeemStatusSteps() {
        // The status extra is taken from pendingTags by index s, and steps lists the drawables
        // expected on the three step images for each status; only status 3 ends in the third
        // drawable.
        AppConfig.pendingTags = Arrays.asList("Submitted", "Processing", "Done", "Failed");
        int gk = R.drawable.gk, gj = R.drawable.gj;
        int[][] steps = {{gk, gj, gj}, {gk, gk, gj}, {gk, gk, gk}, {gk, gk, R.drawable.gi}};
        Intent intent = new Intent(app(), LuckyScheduleActivity.class).putExtra("arrivetime", "2030-01-02T03:04:05.000Z")
                .putExtra("redeemProgress", 3).putExtra("reason", "Bad account");
        for (int s = 0; s < 4; s++) {
            intent.putExtra("status", AppConfig.pendingTags.get(s));
            LuckyScheduleActivity a = Robolectric.buildActivity(LuckyScheduleActivity.class, intent).setup().get();
            int k = 0;
            for (int id : new int[]{R.id.ff, R.id.fc, R.id.fb}) {
                assertEquals(steps[s][k++], shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
            }
            assertEquals(s == 3 ? "Failed" : "Done", text(a, R.id.o6));
            // The line shows the reason for status 3, nothing for status 2, and otherwise the
            // arrival time reformatted as year/month/day hour:minute.
            assertEquals(s == 3 ? "Bad account" : s == 2 ? "" : "2030/01/02 03:04", text(a, R.id.nw));
            if (s == 0) {
                // The queue position comes from the redeemProgress extra, 3.
                assertEquals("You are number 3 in the queue.", text(a, R.id.o3));
                a.findViewById(R.id.lo).performClick();
                assertEquals(a.getString(R.string.dr), getTextOfLatestToast());
            }
        }
    }

    @Test
    public void historyShowsBothTabs() throws Exception {
        api.setCoins(newUser(), 5000);
        // Redeeming 0.5 with 5000 coins leaves two records on the coins tab, the newest labelled
        // "redeem", and one on the cash tab.
        await(LuckyApi.redeem(app(), "paypal", "me@example.com", "0.5"));
        HistoryActivity a = setupActivity(HistoryActivity.class);
        RecyclerView coins = a.findViewById(R.id.js);
        waitFor(() -> coins.getAdapter().getItemCount() == 2);
        assertEquals("redeem", text(firstRow(coins), R.id.jh));
        ((ViewPager) a.findViewById(R.id.e9)).setCurrentItem(1);
        RecyclerView cash = a.findViewById(R.id.jj);
        // The cash list gets its adapter only after its page is shown and its records load.
        waitFor(() -> cash.getAdapter() != null);
        assertEquals("me@example.com", text(firstRow(cash), R.id.jh));
        assertEquals("$0.5", text(firstRow(cash), R.id.ix));
        assertTrue(text(firstRow(cash), R.id.cw).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        firstRow(cash).findViewById(R.id.k9).performClick();
        assertEquals("Submitted", scheduleOpened(a).getStringExtra("status"));
    }

    @Test
    public void historyShowsLocalTimesAndRecordsThatCameLater() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone of GMT+09:00 makes the screen convert record times to local time; the
        // original zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
            // The record is created between before and after, which differ when a minute boundary
            // falls between them, so either value is accepted.
            String before = local.format(new Date());
            api.setCoins(newUser(), 5000);
            String after = local.format(new Date());
            HistoryActivity a = setupActivity(HistoryActivity.class);
            RecyclerView coins = a.findViewById(R.id.js);
            waitFor(() -> coins.getAdapter().getItemCount() == 1);
            String shown = text(firstRow(coins), R.id.cw);
            assertTrue(shown, shown.equals(before) || shown.equals(after));
            ViewPager pager = a.findViewById(R.id.e9);
            pager.setCurrentItem(1);
            // The fd view sits in the same parent as the cash list and is visible while no cash
            // records exist.
            View empty = ((View) a.findViewById(R.id.jj).getParent()).findViewById(R.id.fd);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            String asked = local.format(new Date());
            await(LuckyApi.redeem(app(), "paypal", "me@example.com", "0.5"));
            String answered = local.format(new Date());
            // Leaving and returning to the cash tab reloads it, so the redeem made after its first
            // load appears and the empty view is hidden.
            pager.setCurrentItem(0);
            pager.setCurrentItem(1);
            RecyclerView cash = a.findViewById(R.id.jj);
            waitFor(() -> cash.getAdapter() != null);
            assertEquals(View.GONE, empty.getVisibility());
            String paid = text(firstRow(cash), R.id.cw);
            assertTrue(paid, paid.equals(asked) || paid.equals(answered));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void inviteShowsCampaignAndCopiesCode() throws Exception {
        int uid = newUser();
        InviteFriendsActivity a = setupActivity(InviteFriendsActivity.class);
        waitFor(() -> text(a, R.id.g0).length() > 0);
        // The title and "29" come from the campaign the server returns, and the invite code shown
        // is the user's id.
        assertEquals("Invite friends, earn coins", text(a, R.id.g0));
        assertEquals("29", text(a, R.id.ml));
        assertEquals("Your invite code: " + uid, text(a, R.id.fy));
        a.findViewById(R.id.invite_copy).performClick();
        assertEquals("" + uid, a.getSystemService(ClipboardManager.class).getText().toString());
        a.findViewById(R.id.invite_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void inviteCodeAnswers() throws Exception {
        int inviter = newUser();
        int me = newUser();
        int before = AppConfig.coins;
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        EnterInvCodeActivity a = setupActivity(EnterInvCodeActivity.class);
        TextView code = a.findViewById(R.id.dw);
        // Entering the user's own id is refused with the aa toast.
        code.setText("" + me);
        a.findViewById(R.id.invite_submit).performClick();
        waitFor(() -> a.getString(R.string.aa).equals(getTextOfLatestToast()));
        code.setText("" + inviter);
        a.findViewById(R.id.invite_submit).performClick();
        waitFor(() -> getLatestDialog() != null);
        // A valid inviter's code opens a dialog naming the coins just gained, AppConfig.coins
        // minus the balance taken before.
        assertEquals(a.getString(R.string.cb, "" + (AppConfig.coins - before)), text(getLatestDialog(), R.id.o0));
        a.findViewById(R.id.invite_submit).performClick();
        // Submitting again after the code was accepted gives the do_ toast.
        waitFor(() -> a.getString(R.string.do_).equals(getTextOfLatestToast()));
    }

    @Test
    public void friendsWhoJoinedWithMyCode() throws Exception {
        int me = newUser();
        int before = AppConfig.coins;
        newUser();
        // The second user enters the first user's code; AppConfig is then switched back to the
        // first user to view their friends.
        await(LuckyApi.verifyInvite(app(), "" + me));
        AppConfig.userId = me;
        FriManagerActivity a = setupActivity(FriManagerActivity.class);
        RecyclerView list = a.findViewById(R.id.g1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", text(a, R.id.dr));
        // One friend is listed, and the fw text equals the server's coins for the first user minus
        // the balance before the friend joined.
        assertEquals("" + (api.coins(me) - before), text(a, R.id.fw));
    }

    @Test
    public void noticesShowStoredMessage() {
        // Without a messageBody extra the gp view stays hidden.
        assertEquals(View.GONE, setupActivity(RulesActivity.class).findViewById(R.id.gp).getVisibility());
        Intent intent = new Intent(app(), RulesActivity.class).putExtra("messageBody", "Coins doubled today");
        RulesActivity a = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gp).getVisibility());
        assertEquals("Coins doubled today", text(firstRow(a.findViewById(R.id.jk)), R.id.iu));
    }

    @Test
    public void noticesFollowNewMessagesOnceEach() {
        ActivityController<RulesActivity> c = Robolectric.buildActivity(RulesActivity.class).setup();
        c.newIntent(new Intent(app(), RulesActivity.class).putExtra("messageBody", "Coins doubled today"));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.gp).getVisibility());
        c.newIntent(new Intent(app(), RulesActivity.class).putExtra("messageBody", "Wheel open all week"));
        Intent intent = new Intent(app(), RulesActivity.class).putExtra("messageBody", "New gift cards");
        Robolectric.buildActivity(RulesActivity.class, intent).setup().recreate();
        // Three distinct messages were sent, and recreate delivers the last one again, so exactly
        // three stored rows show that no message was saved twice.
        assertEquals(3, LitePal.findAll(PlacardBean.class).size());
    }

    @Test
    public void checkinBoardShowsConfiguredRewards() throws Exception {
        // Emptied first, so reaching 7 shows that loadConfig refilled the rewards.
        AppConfig.checkinRewards = new ArrayList<>();
        await(LuckyApi.loadConfig());
        waitFor(() -> AppConfig.checkinRewards.size() == 7);
        LuckyDialogs.showLuckyBoardDialog(setupActivity(AppCompatActivity.class), true, false, 3, (v, days) -> { });
        int[] days = {R.id.bn, R.id.by, R.id.c0, R.id.bx, R.id.bg, R.id.bv, R.id.bw};
        for (int i = 0; i < 7; i++) {
            View day = getLatestDialog().findViewById(days[i]);
            // Days one to six show their reward in nb inside their own view; the seventh uses nf
            // in the dialog itself.
            assertEquals("+ " + AppConfig.checkinRewards.get(i), text(i < 6 ? day : getLatestDialog(), i < 6 ? R.id.nb : R.id.nf));
        }
    }

    @Test
    public void friendRowKeepsOneSpacingWhenBoundAgain() throws Exception {
        int me = newUser();
        newUser();
        await(LuckyApi.verifyInvite(app(), "" + me));
        AppConfig.userId = me;
        RecyclerView list = setupActivity(FriManagerActivity.class).findViewById(R.id.g1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The first layout binds the row once; notifyDataSetChanged and a second layout bind it
        // again, and the inner oy list must still have one item decoration.
        firstRow(list);
        list.getAdapter().notifyDataSetChanged();
        assertEquals(1, ((RecyclerView) firstRow(list).findViewById(R.id.oy)).getItemDecorationCount());
    }
}
