package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A clickable layout, inflated from XML, that greys out while disabled.
 */
public class LayoutRipple extends ColorStateLayout {

    public LayoutRipple(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
