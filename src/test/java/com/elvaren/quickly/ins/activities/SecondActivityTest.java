/*
 * Robolectric tests of the post viewer SecondActivity and of loading posts by shortcode against
 * the servers started by AppTestBase. Helpers open the viewer with a Discover-style extras bundle,
 * wait for the photo and then grant storage, read the clipboard, and look up a post's status in
 * MediaRepository. The tests cover gallery download, the path from a copied link to a
 * notification, opening from the saved list and reposting with a watermark corner, private and
 * missing posts, no network, and the progress ticks stopping with the viewer. Some tests swap
 * RxJava schedulers through the global RxJavaPlugins hooks and reset them afterwards.
 */
package com.elvaren.quickly.ins.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.adapters.ItemDragAdapter;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.model.WithdrawInfo;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.PostLoader;
import com.elvaren.quickly.ins.view.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecondActivityTest extends AppTestBase {

    /** FileProvider keeps the first test's directories in a static cache; each test has new ones. */
    @Before
    public void forgetOldDirectories() throws Exception {
        // sCache is a private static field found by name through reflection; clearing the map
        // makes the next FileProvider lookup build its paths again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens the viewer as the Discover tab does. */
    static SecondActivity open(String code, int position) {
        // All three values travel inside the single from_discover extra. The position comes back
        // through SecondActivity's callback, as the private-post test shows by reporting 4.
        Bundle data = new Bundle();
        data.putString("shortcode", code);
        data.putString("from", "discover");
        data.putInt("position", position);
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(SecondActivity.class,
                new Intent(app(), SecondActivity.class).putExtra("from_discover", data)).setup().get();
    }

    static void showsPhoto(SecondActivity a) throws Exception {
        // A drawable in er means the photo has loaded. n3 is then expected to show the author in
        // upper case, although MediaRepository stores the name as mila.draws.
        waitFor(() -> ((ImageView) a.findViewById(R.id.er)).getDrawable() != null);
        assertEquals("MILA.DRAWS", ((TextView) a.findViewById(R.id.n3)).getText().toString());
        // Storage permission and a mounted state are set only after the photo shows, so each
        // download tap starts with writable external storage.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static String clip() {
        ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Assumes a primary clip exists; callers compare the text of item 0.
        return clip.getItemAt(0).getText().toString();
    }

    @Test
    public void discoveredPostDownloadsToTheGallery() throws Exception {
        SecondActivity a = open("Bimage00001", 3);
        showsPhoto(a);
        a.findViewById(R.id.de).performClick();
        // The test waits on this list itself, so it relies on the list gaining the insert that the
        // background download makes.
        List<ShadowContentResolver.InsertStatement> added = shadowOf(a.getContentResolver()).getInsertStatements();
        waitFor(() -> !added.isEmpty());
        // The saved file is named after the shortcode and placed in the external cache directory;
        // its absolute path is what the MediaStore insert records in the DATA column.
        File saved = new File(app().getExternalCacheDir(), "Bimage00001.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, added.get(0).getUri());
        assertEquals(saved.getAbsolutePath(), added.get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals(app().getString(R.string.er), ShadowToast.getTextOfLatestToast());
        // With storage unmounted, a second tap is expected to end in the SD card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        a.findViewById(R.id.de).performClick();
        waitFor(() -> "Please check if SD card is available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copiedLinkIsFetchedSavedAndNotified() throws Exception {
        // Logs in through LuckyApi and stores the returned user id, so the load runs as a
        // registered user.
        AppConfig.userId = ((WithdrawInfo) await(LuckyApi.login())).getUserId();
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "https://www.instagram.com/p/Bimage00001/"));
        List<Integer> statuses = new ArrayList<>();
        // A post loaded from a code is expected to report status 0 and then 1, so the wait ends
        // after exactly two calls.
        PostLoader.setListener((media, updateExists) -> statuses.add(media.getItemStatus()));
        PostLoader.loadPostByCode("Bimage00001");
        waitFor(() -> statuses.size() == 2);
        // Removed so that later loads do not add to this test's list.
        PostLoader.setListener(null);
        assertEquals(Arrays.asList(0, 1), statuses);
        assertEquals("mila.draws", MediaRepository.findMediaById("2001").getAuthorName());
        // The copied link is expected to have been replaced by an empty clip once the post is
        // handled.
        assertEquals("", clip());
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The server learning the shortcode is waited for on its own, since it can happen after
        // the notification.
        waitFor(() -> api.shortcodes().contains("Bimage00001"));
    }

    @Test
    public void savedPostOpensFromTheNewTabAndRepostsWithTheChosenCorner() throws Exception {
        PostLoader.loadPostByCode("Bimage00001");
        // Status 1 marks a loaded post; the private-post test expects -2 and -1 instead.
        waitFor(() -> status("Bimage00001") == 1);
        AppCompatActivity home = Robolectric.setupActivity(AppCompatActivity.class);
        // The saved-list adapter is built by hand over MediaRepository's list and bound at row 0.
        // Clicking that row makes home start the viewer, and that intent is replayed below.
        RecyclerView.Adapter rows = new ItemDragAdapter(R.layout.bk, MediaRepository.getMediaList(false), home);
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(home), rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        row.itemView.performClick();
        TestScheduler clock = new TestScheduler(); // holds the progress ticks
        // The hook is active only while the viewer is built, so only io work scheduled during
        // setup uses the test clock; the reset right after restores real io.
        RxJavaPlugins.setIoSchedulerHandler(io -> clock);
        SecondActivity a = Robolectric.buildActivity(SecondActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RxJavaPlugins.reset();
        showsPhoto(a);
        a.findViewById(R.id.n0).performClick(); // top right, picked before the tick that sees the photo
        // Advancing one virtual second releases the tick held since setup, and only then is i8
        // expected to become visible.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitFor(() -> a.findViewById(R.id.i8).getVisibility() == View.VISIBLE);
        assertEquals("top_right", AppConfig.watermarkPosition);
        assertEquals(View.VISIBLE, a.findViewById(R.id.n2).getVisibility());
        // With a corner chosen, n2 is shown and az is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.az).getVisibility());

        // jn opens a confirm dialog, and bq inside it leads to the ShareDialog. By the time it
        // appears, the confirm dialog is closed, the caption is on the clipboard and the
        // watermarked copy has been written.
        a.findViewById(R.id.jn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.bq).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertFalse(ask.isShowing());
        // The caption is "Repost from @" plus the author name, followed by the post text on a new
        // line.
        assertEquals("Repost from @mila.draws\nSunset over the bay", clip());
        assertTrue(new File(app().getExternalCacheDir(), "WaterMaskBimage00001.jpg").length() > 0);
        // Tapping ki in the share sheet starts an ACTION_SEND intent carrying the image as
        // EXTRA_STREAM.
        ShadowDialog.getLatestDialog().findViewById(R.id.ki).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The reposted post, id 2001, is expected first in the list returned for true.
        assertEquals("2001", MediaRepository.getMediaList(true).get(0).getMediaId());
    }

    @Test
    public void privateAndUnknownPostsCloseTheViewerAndAreMarked() throws Exception {
        List<Integer> reported = new ArrayList<>();
        // Only the private post's position 4 reaches the callback; the missing post's 5 does not,
        // so the list ends as [4].
        SecondActivity.setCallback(reported::add);
        SecondActivity closed = open("Bprivate001", 4);
        waitFor(closed::isFinishing);
        assertEquals(app().getString(R.string.be), ShadowToast.getTextOfLatestToast());
        SecondActivity missing = open("Bmissing001", 5);
        waitFor(missing::isFinishing);
        assertEquals(app().getString(R.string.bd), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(4), reported);

        // Loading the same codes through PostLoader marks them in MediaRepository: -2 for private
        // and -1 for missing.
        PostLoader.loadPostByCode("Bprivate001");
        PostLoader.loadPostByCode("Bmissing001");
        waitFor(() -> status("Bprivate001") == -2 && status("Bmissing001") == -1);
    }

    static int status(String code) {
        return MediaRepository.findMediaByShortCode(code).getItemStatus();
    }

    @Test
    public void withoutNetworkDownloadOnlyTellsTheUser() throws Exception {
        // With a null active network, a download tap is expected to add exactly one toast, the ed
        // message.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SecondActivity a = open("Bimage00001", 0);
        showsPhoto(a);
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.de).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.ed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageTicksEndWithTheViewer() throws Exception {
        PostLoader.loadPostByCode("Bimage00001");
        waitFor(() -> status("Bimage00001") == 1);
        TestScheduler clock = new TestScheduler(); // holds the progress ticks
        RxJavaPlugins.setIoSchedulerHandler(io -> clock);
        // New-thread work runs inline on the calling thread, so it completes within the test's own
        // steps.
        RxJavaPlugins.setNewThreadSchedulerHandler(thread -> Schedulers.trampoline());
        try {
            Bundle data = new Bundle();
            data.putString("shortcode", "Bimage00001");
            ActivityController<SecondActivity> viewer = Robolectric.buildActivity(SecondActivity.class,
                    new Intent(app(), SecondActivity.class).putExtra("from_discover", data)).setup();
            ProgressBar progress = viewer.get().findViewById(R.id.j8);
            // The viewer is fully destroyed before the clock moves, so the tick released by
            // advancing one second must leave the bar at 0.
            viewer.pause().stop().destroy();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // Idling the main looper delivers anything the tick posted, so a leftover update would
            // show in the progress value.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, progress.getProgress());
        } finally {
            // Reset in finally so the global hooks never leak into other tests, even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
