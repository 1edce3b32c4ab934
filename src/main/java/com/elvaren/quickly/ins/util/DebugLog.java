/*
 * Writes debug lines to the Android log under one fixed tag and appends the caller's stack frame,
 * so each line shows where it was logged. The info methods need both enabled and verbose, while
 * the error methods need only enabled; both flags start false.
 */
package com.elvaren.quickly.ins.util;

import android.util.Log;

public class DebugLog {

    private static boolean enabled;
    private static boolean verbose;

    private DebugLog() {
    }

    public static void logInfo(String message) {
        if (enabled && verbose) {
            // Frame 3 is taken as the method that called logInfo, because the frames before it
            // belong to the stack walk and to this method. The assert runs only when assertions
            // are enabled.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            assert (stackTraceElements.length >= 4);
            String location = message + " at " + stackTraceElements[3].toString();
            Log.i("Repost Elf Pro", location);
        }
    }

    public static void logInfoDetail(String tag, String message) {
        if (enabled && verbose) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            assert (stackTraceElements.length >= 4);
            String location = message + " at " + stackTraceElements[3].toString();
            Log.i("Repost Elf Pro", location);
        }
    }


    public static void logError(String message) {
        if (enabled) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            assert (stackTraceElements.length >= 4);
            String location = message + " at " + stackTraceElements[3].toString();
            Log.e("Repost Elf Pro", location);
        }
    }

    public static void logErrorDetail(String tag, String message) {
        if (enabled) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            assert (stackTraceElements.length >= 4);
            // Unlike the info variant, the tag goes into the message text, not the log tag. For
            // example, tag "Net" and message "timeout" log "Net timeout at <caller frame>".
            String location = tag + " " + message + " at " + stackTraceElements[3].toString();
            Log.e("Repost Elf Pro", location);
        }
    }
}
