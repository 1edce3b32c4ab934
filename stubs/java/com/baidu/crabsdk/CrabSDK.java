// Plain stand-in for the Baidu CrabSDK crash-report SDK: records nothing.
package com.baidu.crabsdk;

import android.app.Activity;
import android.view.MotionEvent;

public final class CrabSDK {
    private CrabSDK() {
    }

    public static void behaviorRecordEvent(MotionEvent event, Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
