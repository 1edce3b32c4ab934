/*
 * Walks the app screen by screen. Each pass builds the activity named by the current intent,
 * waits, saves a screenshot, answers the permission dialog and taps the intro if they are present,
 * then picks the next in-app intent that the screen started. The loop stops when no activity in
 * the package was started, or after nine screens. settle and save are its helpers; waitFor comes
 * from AppTestBase.
 */
package com.elvaren.quickly.ins;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvaren.elf.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (`mvn test -Dtest=AppHost`), the host's part only: with the stand-in servers
 * running, it launches the launcher activity as a launcher does, answers the permission request,
 * taps through the first-install screens as a user, follows each activity the app starts, and
 * saves a screenshot of every screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        // If the package has no launch intent, this is null and the loop body never runs.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        new File("target/screens").mkdirs();
        // n counts screens and also numbers the files, so at most 9 screenshots are written.
        for (int n = 1; intent != null && n < 10; n++) {
            // The class is loaded from the intent's component name, so only explicit intents can
            // be followed; asSubclass fails at once if that class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            save(screen, n);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts as the permission prompt only if it contains view op. After the
            // click, the grant and result 0 (PERMISSION_GRANTED) for request code 1 are delivered
            // as the system would deliver them.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.op) != null) {
                dialog.findViewById(R.id.op).performClick();
                shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
            }
            View intro = screen.findViewById(R.id.p3);
            if (intro != null) {
                intro.performClick();
            }
            settle();
            // Cleared so that the loop ends if this screen started nothing inside the package.
            intent = null;
            // Every started intent is drained. The last one whose component is in this package
            // wins, and intents to other packages, such as a browser, are skipped.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                    intent = next;
                }
            }
        }
    }

    private static void settle() throws Exception {
        // The condition only becomes true once 3 s have passed, so settle always waits the full
        // time while waitFor keeps idling the main looper; waitFor's 10 s limit is never reached.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void save(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws when the width or
        // height is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the screen. For a 1080x1920 screen and a 900x600
            // dialog the offset is (90, 660).
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // For example, the third screen of a class named HomeActivity is saved as
        // 3-HomeActivity.png.
        File file = new File("target/screens", n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
