/*
 * Checks how ApiClient.showErrorToast turns an error code and request path into feedback for the
 * user, and that DigitInterleaver.encode keeps plain digits under a locale with digits of its own.
 * Codes 17 and 15 show strings do_ and cc, code 19 adds no toast, and none of these three opens a
 * dialog. Code 20 shows toast dq together with a dialog whose op view opens the app's store page.
 */
package com.elvaren.quickly.ins.net;

import android.app.Dialog;
import android.content.Intent;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends AppTestBase {

    @Test
    public void errorCodesShowTheirToast() {
        ApiClient.showErrorToast(app(), 17, "/user/verifyInvite");
        assertEquals(app().getString(R.string.do_), ShadowToast.getTextOfLatestToast());
        ApiClient.showErrorToast(app(), 15, "/points/redeem");
        assertEquals(app().getString(R.string.cc), ShadowToast.getTextOfLatestToast());
        ApiClient.showErrorToast(app(), 19, "/user/verifyInvite");
        // Three calls leave only two toasts counted, because code 19 shows none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void code20ShowsThanksDialogWithStoreLink() {
        // Code 20 needs an activity rather than the application, since it opens a dialog as well
        // as a toast.
        ApiClient.showErrorToast(Robolectric.setupActivity(AppCompatActivity.class), 20, "/lucky/play");
        assertEquals(app().getString(R.string.dq), ShadowToast.getTextOfLatestToast());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.op).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertTrue(store.getDataString().contains("id=com.elvaren.elf.pro"));
    }

    @Test
    public void signingKeyKeepsAsciiDigitsInAnArabicLocale() {
        Locale locale = Locale.getDefault();
        // The ar-EG locale can format digits as Arabic-Indic characters, so the key must still
        // come out as ASCII "621873" while that locale is the default.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals("621873", DigitInterleaver.encode("12345678"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
