/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel; for example, 10dp at
 * density 1.5 gives 15.
 */
package com.elvaren.quickly.ins.util;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
