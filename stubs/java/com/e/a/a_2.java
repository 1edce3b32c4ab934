// Stand-in for the popup base class (EasyPopup-like) around android.widget.PopupWindow, with background dimming.
package com.e.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class a_2<T extends a_2<T>> {
    private Context context;
    private PopupWindow popup;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutside = true;
    private boolean dimEnabled;
    private float dimValue = 0.7f;
    private ViewGroup container;
    private View anchor;
    private ViewGroup dimmed;
    private ColorDrawable dim;
    private PopupWindow.OnDismissListener dismissListener;

    /** initAttributes: calls a(layoutId, width, height) and the option setters. */
    protected abstract void a();

    /** initViews: binds the inflated content. */
    protected abstract void a(View contentView, T popup);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T b(Context context) {
        this.context = context;
        return self();
    }

    public T a(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return self();
    }

    public T a(boolean focusAndOutsideEnable) {
        focusAndOutside = focusAndOutsideEnable;
        return self();
    }

    public T b(boolean backgroundDimEnable) {
        dimEnabled = backgroundDimEnable;
        return self();
    }

    public T a(float dimValue) {
        this.dimValue = dimValue;
        return self();
    }

    public T setContainer(ViewGroup container) {
        this.container = container;
        return self();
    }

    public T anchor(View anchor) {
        this.anchor = anchor;
        return self();
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        return self();
    }

    public View b(int id) {
        return contentView.findViewById(id);
    }

    /** Inflates the content and creates the window (once). */
    public T build() {
        if (popup == null) {
            a();
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            popup = new PopupWindow(contentView, width, height);
            popup.setFocusable(focusAndOutside);
            popup.setOutsideTouchable(focusAndOutside);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOnDismissListener(() -> {
                if (dimmed != null) dimmed.getOverlay().remove(dim);
                dimmed = null;
                if (dismissListener != null) dismissListener.onDismiss();
            });
            a(contentView, self());
        }
        return self();
    }

    /**
     * Shows the popup beside the anchor (or the one given to anchor(View)), then moved by x, y.
     * yGravity: 0 center, 1 above, 2 below, 3 align top, 4 align bottom; xGravity: 0 center,
     * 1 left, 2 right, 3 align left, 4 align right.
     */
    public void showAt(View anchorView, int yGravity, int xGravity, int x, int y) {
        build();
        View v = anchorView != null ? anchorView : anchor;
        View root = v.getRootView();
        contentView.measure(spec(width, root.getWidth()), spec(height, root.getHeight()));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        switch (yGravity) {
            case 0: y -= (v.getHeight() + h) / 2; break;
            case 1: y -= v.getHeight() + h; break;
            case 3: y -= v.getHeight(); break;
            case 4: y -= h; break;
            default: break;
        }
        switch (xGravity) {
            case 0: x += (v.getWidth() - w) / 2; break;
            case 1: x -= w; break;
            case 2: x += v.getWidth(); break;
            case 4: x += v.getWidth() - w; break;
            default: break;
        }
        popup.showAsDropDown(v, x, y, Gravity.NO_GRAVITY);
        if (dimEnabled && dimmed == null) {
            dimmed = container != null ? container : (ViewGroup) root;
            dim = new ColorDrawable(Color.BLACK);
            dim.setBounds(0, 0, dimmed.getWidth(), dimmed.getHeight());
            dim.setAlpha((int) (255 * dimValue));
            dimmed.getOverlay().add(dim);
        }
    }

    public void h() {
        if (popup != null) popup.dismiss();
    }

    private static int spec(int size, int parent) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return View.MeasureSpec.makeMeasureSpec(size == ViewGroup.LayoutParams.MATCH_PARENT ? parent : size, View.MeasureSpec.EXACTLY);
    }
}
