/*
 * Static helpers for the device's default time zone. They give the zone's short display name and
 * its raw UTC offset in whole hours. They also give the first and last millisecond of the day that
 * contains a timestamp, and a label that sorts a duration into fixed ranges.
 */
package com.elvaren.quickly.ins.util;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Day bounds are computed in the default zone, looked up by its ID.
 */
public class TimeUtils {
    public static String getDefaultTimeZoneName() {
        // false asks for the standard-time name even while daylight saving is in effect.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Keeps the date and zeroes the time, e.g. a timestamp at 15:30:12.500 local becomes
     * 00:00:00.000 of the same day.
     */
    public static long startOfDay(long atTime) {
        String zoneName = TimeZone.getDefault().getID();
        // GMT+8 is used only when the ID is empty.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(!TextUtils.isEmpty(zoneName) ? zoneName : "GMT+8"));
        calendar.setTimeInMillis(atTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the date and sets the last millisecond of that day, 23:59:59.999 local.
     */
    public static long endOfDay(long atTime) {
        String zoneName = TimeZone.getDefault().getID();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(!TextUtils.isEmpty(zoneName) ? zoneName : "GMT+8"));
        calendar.setTimeInMillis(atTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static Integer getTimeZoneOffsetHours() {
        // The raw offset leaves out daylight saving, and integer division truncates toward zero.
        // For example, +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    public static String getDurationBucket(long duration) {
        // Milliseconds are truncated to whole seconds, e.g. 29999 ms gives 29 and falls in "0 --
        // 30 s".
        long seconds = duration / 1000;
        String durations = "";

        // Each range includes its lower bound and excludes its upper bound, so exactly 30000 ms
        // gives "30 -- 60 s". Negative durations land in the first range.
        if (seconds < 30) {
            durations = "0 -- 30 s";
        } else if (seconds >= 30 && seconds < 60) {
            durations = "30 -- 60 s";
        } else if (seconds >= 60 && seconds < 120) {
            durations = "60 -- 120 s";
        } else if (seconds >= 120 && seconds < 300) {
            durations = "120 -- 300 s";
        } else if (seconds >= 300 && seconds < 600) {
            durations = "300 -- 600 s";
        } else if (seconds >= 600) {
            durations = "600 -- * s";
        }
        if (durations.equals("")) {
            durations = seconds + "s";
        }
        return durations;
    }

}
