/*
 * Drives StartActivity under Robolectric. A first install shows the intro image and a permission
 * rationale dialog, and once the phone-state permission is granted the app registers a user with
 * the test API server and stores its reward and wheel config; the intro tap then clears the
 * first-install flag and opens HomeActivity. Later launches show the splash and go to Home on
 * their own. A tap in the image's bottom strip opens a browser and leaves the first-install flag
 * unchanged.
 */
package com.elvaren.quickly.ins.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstInstallShowsIntroRegistersAndLoadsConfig() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView intro = activity.findViewById(R.id.p3);
        // getCreatedFromResId tells which drawable resource the image was loaded from, the intro
        // image on a first install.
        assertEquals(R.drawable.fa, shadowOf(intro.getDrawable()).getCreatedFromResId());
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.findViewById(R.id.op).performClick();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so the later getNextStartedActivity returns the activity started after the intro
        // tap, not one queued during setup.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The result is delivered directly, with request code 1 and grant result 0
        // (PERMISSION_GRANTED).
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(AppConfig.phoneStateGranted);
        // Registration and both config loads run in the background; waitFor idles the main looper
        // until the user id, the server-side token and both stored config entries exist.
        waitFor(() -> AppConfig.userId > 0 && api.token(AppConfig.userId) != null
                && PrefsUtil.hasPreference("rewardcfg") && PrefsUtil.hasPreference("luckywheelcfg"));
        assertEquals((Integer) PrefsUtil.getPreference("uid", 0), (Integer) AppConfig.userId);
        // The loaded config fills 7 check-in rewards and 8 reward texts.
        assertEquals(7, AppConfig.checkinRewards.size());
        assertEquals(8, AppConfig.rewardTexts.size());

        intro.performClick();
        assertFalse((Boolean) PrefsUtil.getPreference("isFirstInstall", true));
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsSplashThenHome() throws Exception {
        PrefsUtil.putPreference("isFirstInstall", false);
        PrefsUtil.putPreference("isPermiss", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView splash = activity.findViewById(R.id.p3);
        assertEquals(R.drawable.f_, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // After 500 ms of real time and an idle looper the activity has still not finished, so the
        // splash stays up longer than that.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapInBottomStripOpensBrowser() {
        PrefsUtil.putPreference("isPermiss", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView intro = activity.findViewById(R.id.p3);
        // ACTION_UP at 92% of the image's height lands in the bottom strip before the click is
        // performed.
        intro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                intro.getWidth() / 2f, intro.getHeight() * 0.92f, 0));
        intro.performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://firebasestorage.googleapis.com/"));
        assertTrue((Boolean) PrefsUtil.getPreference("isFirstInstall", true));
    }
}
