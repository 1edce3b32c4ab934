/*
 * Popup on com.e.a.a_2. It passes layout bs with MATCH_PARENT width and WRAP_CONTENT height to
 * a(), and in the content-view callback keeps the RelativeLayout k1 found in the given view.
 */
package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvaren.elf.pro.R;

public class MenuPopup extends com.e.a.a_2<MenuPopup> {
    private Context context;

    private RelativeLayout container;

    protected MenuPopup(Context context) {
        b(context);
        // The context is passed to b() before it is stored here.
        this.context = context;
    }

    public static MenuPopup create(Context context) {
        return new MenuPopup(context);
    }
    @Override
    protected void a() {
        a(R.layout.bs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        a(true).b(true).a(0.6f);
    }

    @Override
    protected void a(View contentView, MenuPopup popup) {
        container = (RelativeLayout) contentView.findViewById(R.id.k1);
    }
}
