/*
 * Popup on com.e.a.a_2 listing six reasons. a() hands layout bt, WRAP_CONTENT width and a 310 dp
 * height converted to pixels to the base class. The second a() takes six TextViews from b() and
 * gives each a click handler that calls h() and then passes a fixed index, 0 to 5, and the view's
 * current text to the ReasonListener.
 */
package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.util.DensityUtils;

public class ReportPopup extends com.e.a.a_2<ReportPopup> {
    private Context context;

    private TextView firstOption;
    private TextView secondOption;
    private TextView thirdOption;
    private TextView fourthOption;
    private TextView fifthOption;
    private TextView sixthOption;

    private ReasonListener listener;

    protected ReportPopup(Context context) {
        b(context);
        this.context = context;
    }

    public static ReportPopup create(Context context) {
        return new ReportPopup(context);
    }

    @Override
    protected void a() {
        a(R.layout.bt, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 310));
        a(true).b(true).a(0.5f);
    }

    @Override
    protected void a(View contentView, ReportPopup popup) {
        // Indices follow the field order, not the view ids: j0 is 0, j3 is 1, j2 is 2, iz is 3, iy
        // is 4 and j1 is 5.
        firstOption = (TextView) b(R.id.j0);
        secondOption = (TextView) b(R.id.j3);
        thirdOption = (TextView) b(R.id.j2);
        fourthOption = (TextView) b(R.id.iz);
        fifthOption = (TextView) b(R.id.iy);
        sixthOption = (TextView) b(R.id.j1);

        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnReasonListener must be called before any option can be tapped, because the listener
                // is used directly here.
                h();
                // The text is read at click time, so the label reported is whatever the view shows
                // then.
                listener.onReason(0, firstOption.getText().toString());
            }
        });

        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                listener.onReason(1, secondOption.getText().toString());
            }
        });

        thirdOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                listener.onReason(2, thirdOption.getText().toString());
            }
        });

        fourthOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                listener.onReason(3, fourthOption.getText().toString());
            }
        });

        fifthOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                listener.onReason(4, fifthOption.getText().toString());
            }
        });

        sixthOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                listener.onReason(5, sixthOption.getText().toString());
            }
        });
    }

    /**
     * Replacing the listener affects later clicks, since each handler reads the field when it
     * runs.
     */
    public void setOnReasonListener(ReasonListener listener) {
        this.listener = listener;
    }

    public interface ReasonListener {
        void onReason(int position, String text);
    }
}
