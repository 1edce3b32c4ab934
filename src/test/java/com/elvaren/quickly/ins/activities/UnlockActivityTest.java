/*
 * Exercises UnlockActivity's purchase flow under Robolectric in three cases: no Play services,
 * Play services with no purchase on record, and a purchase that the shared billing fake already
 * reports. Each test clicks ja and then checks the latest toast, the last IntentSender request the
 * activity started, the isVIP preference, AppConfig.isTrialUsed and the latest dialog. The two
 * Play-services cases run with the PlayServicesPresent shadow and build the screen through open(),
 * which holds the click back until the store's product details have been filled in.
 */
package com.elvaren.quickly.ins.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockActivityTest extends AppTestBase {
    private static final String SKU = "repostpro_subscriptionmonth";

    /** A device with Play services (Robolectric's has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void withoutPlayServicesBuyShowsToast() {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        activity.findViewById(R.id.ja).performClick();
        assertEquals("please install google play first", ShadowToast.getTextOfLatestToast());
        // A null IntentSender request means no purchase screen was launched at all.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(PrefsUtil.hasPreference("isVIP"));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void unpaidBuyUnlocksNothing() throws Exception {
        UnlockActivity activity = open();
        activity.findViewById(R.id.ja).performClick();
        // With nothing bought, the click launches a purchase flow through an IntentSender with
        // request code 10, and no dialog, VIP flag or trial flag follows from the click alone.
        assertEquals(10, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PrefsUtil.hasPreference("isVIP"));
        assertFalse(AppConfig.isTrialUsed);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void purchaseSetByTheTestShowsSuccessAndWritesVip() throws Exception {
        // billing is the fake store from AppTestBase; the SKU is recorded before the screen is
        // built, so the click finds an owned purchase, launches no flow, sets isVIP and
        // isTrialUsed and shows a dialog.
        billing.setPurchase(SKU);
        UnlockActivity activity = open();
        activity.findViewById(R.id.ja).performClick();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue((Boolean) PrefsUtil.getPreference("isVIP", false));
        assertTrue(AppConfig.isTrialUsed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Opens the screen and waits for the store's product details. */
    private static UnlockActivity open() throws Exception {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // waitFor polls until skuDetails is non-null; the assert then checks the details map is
        // keyed by the SKU string.
        waitFor(() -> activity.skuDetails != null);
        assertEquals(SKU, activity.skuDetails.get(SKU).getSku());
        return activity;
    }
}
