package com.elvaren.quickly.ins.view;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PopupsTest extends AppTestBase {

    @Test
    public void feedAndReportPopupsDeliverTheirChoice() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final List<String> calls = new ArrayList<>();
        FeedActionPopup feed = FeedActionPopup.create(activity, 5).setContainer(root).build();
        feed.showAt(root, 0, 2, 0, 0);
        feed.setOnLikeListener(position -> calls.add("like " + position));
        feed.setOnUnlikeListener(position -> calls.add("unlike " + position));
        feed.setOnReportListener(position -> calls.add("report " + position));
        feed.b(R.id.feed_unlike).performClick();
        feed.b(R.id.feed_report).performClick();

        ReportPopup report = ReportPopup.create(activity).anchor(root).build();
        report.showAt(root, 0, 1, 0, 0);
        report.setOnReasonListener((index, reason) -> calls.add(index + " " + reason));
        TextView spam = (TextView) report.b(R.id.j2);
        spam.performClick();
        assertEquals(Arrays.asList("unlike 5", "report 5", "2 " + spam.getText()), calls);
    }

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
