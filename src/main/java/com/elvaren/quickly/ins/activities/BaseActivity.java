/*
 * Base activity that forwards every touch event to CrabSDK's behavior recorder and reports pause
 * and resume to it. It also keeps a resumed flag for subclasses and offers a time-based guard
 * against repeated taps.
 */
package com.elvaren.quickly.ins.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.baidu.crabsdk.CrabSDK;

public class BaseActivity extends AppCompatActivity {

    /**
     * True from onResume until onPause, so subclasses can check whether the screen is in the
     * foreground.
     */
    protected boolean resumed;

    private long lastClickTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CrabSDK.behaviorRecordEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    // A second click within 800 ms of the last recorded one counts as a repeated tap.
    public boolean isFastClick() {
        if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) <= 800) {
            return true;
        }
        // Only an accepted tap restarts the 800 ms window, so a burst of rejected taps is still
        // measured from the first accepted one.
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        CrabSDK.onPause(this);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        CrabSDK.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
