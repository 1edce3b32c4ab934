/*
 * A single wheel cell that inflates its own layout with an icon, a text label and a mask view, and
 * implements Focusable so the panel can highlight it.
 */
package com.elvaren.quickly.ins.lucky;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.view.Focusable;

public class PanelItemView extends FrameLayout implements Focusable {

    private ImageView iconView;
    private TextView labelView;
    private View focusMask;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cl, this);
        focusMask = findViewById(R.id.ik);
        iconView = (ImageView) findViewById(R.id.gd);
        labelView = (TextView) findViewById(R.id.o1);

    }

    /**
     * An empty or null label hides the text view completely instead of showing a blank line.
     */
    public void setContent(int iconRes, String label) {
        iconView.setImageResource(iconRes);
        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(GONE);
        } else {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
        }
    }

    /**
     * Highlighting works in reverse: focus true hides the mask and false shows it, so only the
     * highlighted cell appears without the overlay.
     */
    @Override
    public void setFocus(boolean focus) {
        if (focusMask != null) {
            focusMask.setVisibility(focus ? INVISIBLE : VISIBLE);
        }
    }
}
