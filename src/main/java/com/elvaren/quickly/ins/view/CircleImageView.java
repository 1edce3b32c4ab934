/*
 * Image view that paints its bitmap clipped to a circle (shape 1, the default) or a rounded
 * rectangle (shape 2), chosen by the borderType styled attribute; other values draw nothing,
 * because onDraw never calls the superclass. onMeasure records the size and radius, onSizeChanged
 * records the rectangle bounds, and each onDraw builds a new bitmap shader that scales the image
 * to cover the view.
 */
package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elvaren.elf.pro.R;

public class CircleImageView extends AppCompatImageView {
    private float viewWidth;
    private float viewHeight;
    private Paint paint;
    private Matrix matrix;
    private float radius;
    private int borderType;

    private RectF bounds;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // The shape defaults to 1, the circle.
        borderType = a.getInt(R.styleable.CircleImageView_borderType, 1);
        a.recycle();
    }

    /**
     * Requires the current drawable to be a BitmapDrawable, because of the cast.
     */
    private BitmapShader createShader() {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The larger ratio makes the bitmap cover the whole view and crops the overflow. A 200x100
        // bitmap in a 100x100 view gives max(0.5, 1.0) = 1.0, so it is drawn at 200x100 and the
        // right half falls outside.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until an image is set.
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so it follows the current image and size.
        paint.setShader(createShader());
        switch (borderType) {
            case 1:
                // The circle is centred, and its diameter is the shorter side.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
                break;
            case 2:
                // The corner radii are fixed at 20 pixels on both axes.
                canvas.drawRoundRect(bounds, 20, 20, paint);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // For a 120x80 view the radius is 40.
        radius = Math.min(viewWidth, viewHeight) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle spans the whole view from the origin, and only the rounded-rectangle shape
        // uses it.
        bounds = new RectF(0, 0, getWidth(), getHeight());
    }
}
