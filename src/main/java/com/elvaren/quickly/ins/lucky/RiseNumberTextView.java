/*
 * Text view that counts from a start value to an end value with a ValueAnimator. The caller picks
 * integer or float mode with setIntRange or setFloatRange, can change setDuration, then calls
 * start. Each animation frame writes the current value as text, and when the animation completes,
 * state goes back to idle and the optional end listener is called.
 */
package com.elvaren.quickly.ins.lucky;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RiseNumberTextView extends AppCompatTextView {
    /**
     * One formatter shared by all instances and reused across calls; decimalFormat resets its
     * pattern and rounding each time.
     */
    private static DecimalFormat sharedFormatter;
    /**
     * 1 while an animation runs, 0 otherwise; start ignores calls while it is 1.
     */
    private int state = 0;
    private float startValue;
    private float endValue;
    private long duration = 1000L;
    /**
     * 1 selects animateInt and any other value selects animateFloat; setFloatRange sets 2.
     */
    private int animationMode = 1;
    private boolean decimalMode = true;
    private RiseNumberTextView.EndListener endListener = null;
    static final int[] digitThresholds = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, 2147483647};

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FLOOR rounding cuts off extra digits instead of rounding them: with pattern ##0.00, 12.349
     * shows as 12.34 and 0.5 as 0.50.
     */
    public static DecimalFormat decimalFormat(String pattern) {
        if (sharedFormatter == null) {
            sharedFormatter = new DecimalFormat();
        }

        sharedFormatter.setRoundingMode(RoundingMode.FLOOR);
        sharedFormatter.applyPattern(pattern);
        return sharedFormatter;
    }

    private void animateFloat() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{this.startValue,
                this.endValue});
        valueAnimator.setDuration(this.duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator gaugeAnimator) {
                if (RiseNumberTextView.this.decimalMode) {
                    RiseNumberTextView.this.setText(decimalFormat("##0" +
                            ".00").format(Double.parseDouble(gaugeAnimator.getAnimatedValue()
                            .toString())));
                    // Once the animated value's text equals the end value's text, the end value
                    // itself is formatted and shown, so the last text matches endValue.
                    if (gaugeAnimator.getAnimatedValue().toString().equalsIgnoreCase("" + RiseNumberTextView.this.endValue)) {
                        RiseNumberTextView.this.setText(decimalFormat("##0" +
                                ".00").format(Double.parseDouble(RiseNumberTextView.this
                                .endValue + "")));
                    }
                } else {
                    RiseNumberTextView.this.setText(decimalFormat("##0" +
                            ".00").format(Double.parseDouble(gaugeAnimator.getAnimatedValue()
                            .toString())));
                    if (gaugeAnimator.getAnimatedValue().toString().equalsIgnoreCase("" + RiseNumberTextView.this.endValue)) {
                        RiseNumberTextView.this.setText(decimalFormat("##0" +
                                ".00").format(Double.parseDouble(RiseNumberTextView.this
                                .endValue + "")));
                    }
                }

                // The last frame reports a fraction of 1, which marks completion, clears state and
                // notifies the listener.
                if (gaugeAnimator.getAnimatedFraction() >= 1.0F) {
                    RiseNumberTextView.this.state = 0;
                    if (RiseNumberTextView.this.endListener != null) {
                        RiseNumberTextView.this.endListener.onEnd();
                    }
                }

            }
        });
        valueAnimator.start();
    }

    private void animateInt() {
        // Frames show plain integers: 0 to 100 over 1000 ms passes through values such as 37 and
        // ends on 100.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{(int) this.startValue,
                (int) this.endValue});
        valueAnimator.setDuration(this.duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator gaugeAnimator) {
                RiseNumberTextView.this.setText(gaugeAnimator.getAnimatedValue().toString());
                if (gaugeAnimator.getAnimatedFraction() >= 1.0F) {
                    RiseNumberTextView.this.state = 0;
                    if (RiseNumberTextView.this.endListener != null) {
                        RiseNumberTextView.this.endListener.onEnd();
                    }
                }

            }
        });
        valueAnimator.start();
    }

    /**
     * Returns this so calls can be chained, as in setFloatRange(0f,
     * 9.5f).setDuration(800).start().
     */
    public RiseNumberTextView setFloatRange(float start, float end) {

        System.out.println(end);
        this.endValue = end;
        this.animationMode = 2;
        this.startValue = start;
        return this;
    }

    /**
     * Stores the ints as floats, and animateInt casts them back.
     */
    public RiseNumberTextView setIntRange(int start, int end) {
        System.out.println(end);
        this.endValue = (float) end;
        this.animationMode = 1;
        this.startValue = (float) start;
        return this;
    }

    public RiseNumberTextView setDuration(long l) {
        this.duration = l;
        return this;
    }

    public boolean isRunning() {
        return this.state == 1;
    }

    /**
     * Does nothing while an animation runs, so a new range takes effect only on a start after the
     * current animation ends.
     */
    public void start() {
        if (!this.isRunning()) {
            this.state = 1;
            if (this.animationMode == 1) {
                this.animateInt();
            } else {
                this.animateFloat();
            }
        }

    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns the callback off.
     */
    public void setOnEnd(RiseNumberTextView.EndListener listener) {
        this.endListener = listener;
    }

    public interface EndListener {
        void onEnd();
    }
}
