package com.elvaren.quickly.ins.view;

import android.support.v7.app.AppCompatActivity;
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
        countDown.setInterval(2);
        countDown.start();
        shadowOf(activity.getMainLooper()).idle();
        assertSecondsLeft(120, countDown);
        advance(Duration.ofSeconds(65));
        assertSecondsLeft(55, countDown);
        advance(Duration.ofSeconds(56));
        assertEquals(1, finished[0]);
        assertSecondsLeft(119, countDown);
        countDown.stop();
        advance(Duration.ofMinutes(5));
        assertEquals(1, finished[0]);
        assertSecondsLeft(119, countDown);
    }

    /** The mm:ss shown, give or take the second a tick may straddle. */
    private static void assertSecondsLeft(int seconds, TextView countDown) {
        String[] shown = countDown.getText().toString().split(":");
        assertEquals(seconds, Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]), 1);
    }

    private static void advance(Duration time) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }
}
