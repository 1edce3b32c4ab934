/*
 * RelativeLayout whose background switches between a set colour and a fixed grey as it is enabled
 * or disabled, and which keeps asking for redraws while an animation runs.
 */
package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ColorStateLayout extends RelativeLayout {

    final int disabledColor = Color.parseColor("#E2E2E2");
    int enabledColor;
    public boolean checked = false;
    boolean animating = false;

    public ColorStateLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from onDraw requests another frame each time one is drawn, so redraws
        // continue until onAnimationEnd clears the flag.
        if (animating) invalidate();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackgroundColor(enabled ? enabledColor : disabledColor);
        invalidate();
    }
}
