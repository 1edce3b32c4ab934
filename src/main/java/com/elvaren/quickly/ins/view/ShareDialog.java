/*
 * Dialog with style di that shows a caller-supplied view docked to the bottom of the screen at
 * full width. The constructor only stores the view and the two cancel flags. onCreate, run when
 * the dialog is first created, applies them and sets the window's gravity and size.
 */
package com.elvaren.quickly.ins.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elvaren.elf.pro.R;

public class ShareDialog extends Dialog {
    private Context context;
    private View contentView;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    public ShareDialog(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, R.style.di);
        this.context = context;
        this.contentView = view;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width and height are changed on the window's layout params, which take effect once
        // written back with setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
