/*
 * Resizes a bitmap to exactly the given width and height with filtering on, ignoring aspect ratio.
 */
package com.elvaren.quickly.ins.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap bitmap, int destX, int destY) {
        return Bitmap.createScaledBitmap(bitmap, destX, destY, true);
    }
}
