// Stand-in for the rounded-corner bitmap transformation (a Glide 3 BitmapTransformation).
package com.d.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class b_2 extends BitmapTransformation {
    private final int radius;
    private final a_2.a_3 corners;

    public b_2(Context context, a_2 options) {
        super(context);
        radius = options.radius;
        corners = options.corners;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (out == null) out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        if (corners == a_2.a_3.TOP) canvas.drawRect(0, Math.min(radius, h), w, h, paint);
        return out;
    }

    @Override
    public String getId() {
        return "com.d.a.b_2(radius=" + radius + ", corners=" + corners + ")";
    }
}
