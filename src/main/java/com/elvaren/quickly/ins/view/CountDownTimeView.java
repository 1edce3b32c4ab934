package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.util.PrefsUtil;

/**
 * Text view that shows a repeating mm:ss countdown and notifies a listener each time it reaches
 * zero.
 */
public class CountDownTimeView extends AppCompatTextView {
    private long startTime;
    private long endTime;
    private long interval = 3000;
    private final long tick = 1000;
    private boolean stopped = false;
    private boolean readyToPlay = false;
    private OnCountDownListener listener;
    private int messageId;
    private String text;

    public CountDownTimeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CountDownTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CountDownTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CountDownTimeView, defStyle, 0);
        // The period in seconds, default 30, stored in milliseconds.
        interval = a.getInteger(R.styleable.CountDownTimeView_cdt_time, 30) * 1000L;
        // The message code the handler reacts to; messages with any other code are ignored.
        messageId = a.getInteger(R.styleable.CountDownTimeView_cdt_message, 1);
        a.recycle();
        text = getText().toString().trim();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimeView.this) {
                if (msg.what == messageId) {
                    // The time left is recomputed from the clock on every tick, so late ticks do
                    // not build up drift.
                    long remaining = endTime - SystemClock.elapsedRealtime();
                    if (remaining <= 0) {
                        finish();
                    } else {
                        long timerStart = SystemClock.elapsedRealtime();
                        // Seconds are truncated, so 1999 ms left shows as 00:01.
                        long secondsLeft = remaining / 1000;
                        if (secondsLeft <= 59) {
                            setText(String.format("00:%02d", secondsLeft));
                        } else {
                            // For example, 125 seconds shows as 02:05.
                            setText(String.format("%02d:%02d", secondsLeft / 60, secondsLeft % 60));
                        }
                        // Aim for one second after this tick began. If the work overran, skip
                        // ahead whole ticks so the delay is never negative.
                        long delay = timerStart + tick - SystemClock.elapsedRealtime();
                        while (delay < 0) delay += tick;
                        sendMessageDelayed(obtainMessage(messageId), delay);
                    }
                }
            }
        }
    };

    public boolean isReadyToPlay() {
        return readyToPlay;
    }

    public synchronized void start() {
        stopped = false;
        if (interval <= 0) {
            finish();
        } else {
            startTime = SystemClock.elapsedRealtime();
            // endTime is an absolute deadline on the elapsedRealtime clock; save() stores it on the
            // wall clock, which a reboot does not reset.
            endTime = startTime + interval;
            // One chain of ticks at a time: a pending tick from an earlier start is dropped.
            handler.removeMessages(messageId);
            handler.sendMessage(handler.obtainMessage(messageId));
        }
    }

    public void finish() {
        if (listener != null) {
            listener.onFinish();
        }
        // The countdown restarts right after each finish, so it repeats while the view runs. A zero
        // period finishes once.
        if (interval > 0) {
            start();
        }
    }

    public void restore() {
        if (PrefsUtil.hasPreference("countdown_end")) {
            long startTime = SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis();
            // The stored deadline is a wall-clock string. A missing value falls back to now, which
            // counts as already expired.
            endTime = Long.parseLong((String) PrefsUtil.getPreference("countdown_end", "" + now)) - now + startTime;
            stopped = false;
            if (endTime - startTime <= 0) {
                PrefsUtil.removePreference("countdown_end");
                finish();
                readyToPlay = true;
            } else {
                readyToPlay = false;
                handler.removeMessages(messageId);
                handler.sendMessage(handler.obtainMessage(messageId));
            }
        } else {
            start();
        }
    }

    public synchronized void stop() {
        stopped = true;
        handler.removeMessages(messageId);
    }

    public void save() {
        PrefsUtil.putPreference("countdown_end", "" + (endTime - SystemClock.elapsedRealtime() + System.currentTimeMillis()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view that has left its window posts no more ticks.
        stop();
    }

    public void setInterval(long minutes) {
        // The argument is in minutes, so 2 becomes 120000 ms.
        this.interval = 60 * minutes * 1000;
    }

    public void setListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void setReadyToPlay(boolean readyToPlay) {
        this.readyToPlay = readyToPlay;
    }

    public interface OnCountDownListener {
        void onFinish();
    }
}
