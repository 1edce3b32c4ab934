/*
 * Robolectric tests of two views: a countdown that shows mm:ss, calls its listener when a period
 * ends and starts the next one, and a round image view drawn with no image set. Time passes only
 * as the main looper is idled, so the tests drive the countdown by idling it for set durations.
 */
package com.elvaren.quickly.ins.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elvaren.quickly.ins.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PopupsTest extends AppTestBase {

    @Test
    public void countDownRepeatsEachPeriodUntilStopped() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CountDownTimeView countDown = new CountDownTimeView(activity);
        final int[] finished = {0};
        countDown.setListener(() -> finished[0]++);
        // An interval of 2 is expected to show 120 seconds, so the interval counts minutes.
        countDown.setInterval(2);
        countDown.start();
        shadowOf(activity.getMainLooper()).idle();
        assertSecondsLeft(120, countDown);
        // 65 s in, 55 s are left. After 56 s more the period has ended: the listener has run once
        // and the next period has already ticked down to 119.
        advance(Duration.ofSeconds(65));
        assertSecondsLeft(55, countDown);
        advance(Duration.ofSeconds(56));
        assertEquals(1, finished[0]);
        assertSecondsLeft(119, countDown);
        // After stop, five more minutes neither call the listener nor change the text.
        countDown.stop();
        advance(Duration.ofMinutes(5));
        assertEquals(1, finished[0]);
        assertSecondsLeft(119, countDown);
    }

    @Test
    public void countDownOfZeroFinishesOnceAndALeftViewTicksNoMore() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CountDownTimeView zero = new CountDownTimeView(activity);
        final int[] finished = {0};
        zero.setListener(() -> finished[0]++);
        // An interval of 0 is expected to call the listener inside start itself, before the looper
        // is idled.
        zero.setInterval(0);
        zero.start();
        assertEquals(1, finished[0]);

        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen =
                Robolectric.buildActivity(AppCompatActivity.class).setup();
        CountDownTimeView countDown = new CountDownTimeView(screen.get());
        screen.get().setContentView(countDown);
        countDown.setListener(() -> finished[0]++);
        countDown.setInterval(1);
        countDown.start();
        // Destroying the screen is expected to end the 1-minute countdown. Two minutes later the
        // shared counter still reads 1.
        screen.pause().stop().destroy();
        advance(Duration.ofMinutes(2));
        assertEquals(1, finished[0]);
    }

    @Test
    public void roundImageDrawsBeforeItsImageIsSet() {
        CircleImageView image = new CircleImageView(Robolectric.setupActivity(AppCompatActivity.class));
        // EXACTLY | 40 is an exact 40-pixel spec. The test has no assertion and only checks that
        // draw does not throw without an image.
        image.measure(View.MeasureSpec.EXACTLY | 40, View.MeasureSpec.EXACTLY | 40);
        image.layout(0, 0, 40, 40);
        image.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    /** The mm:ss shown, give or take the second a tick may straddle. */
    private static void assertSecondsLeft(int seconds, TextView countDown) {
        String[] shown = countDown.getText().toString().split(":");
        // The ints widen to doubles so the overload with a delta of 1 applies. For example,
        // "01:59" gives 119.
        assertEquals(seconds, Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]), 1);
    }

    private static void advance(Duration time) {
        // Runs the main looper's tasks that fall due within the given time, moving its clock
        // forward.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }
}
