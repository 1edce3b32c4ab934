/*
 * A three-button popup built on com.e.a.a_2. One overridden a supplies the feed_action layout at
 * wrap-content size and chains three settings. The other a attaches click handlers to the like,
 * unlike and report buttons. Each handler calls h() and then hands the stored position to the
 * listener held in the matching field, which the setters fill in.
 */
package com.elvaren.quickly.ins.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvaren.elf.pro.R;

/**
 * Feedback popup for a post: like, unlike or report. Each listener gets the position the popup
 * was created for.
 */
public class FeedActionPopup extends com.e.a.a_2<FeedActionPopup> {
    private int position;
    private LikeListener likeListener;
    private UnlikeListener unlikeListener;
    private ReportListener reportListener;

    /**
     * b(context) runs before position is stored; create(Context) passes 0 as the position.
     */
    protected FeedActionPopup(Context context, int position) {
        b(context);
        this.position = position;
    }

    public static FeedActionPopup create(Context context) {
        return new FeedActionPopup(context, 0);
    }

    public static FeedActionPopup create(Context context, int position) {
        return new FeedActionPopup(context, position);
    }

    @Override
    protected void a() {
        a(R.layout.feed_action, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each chained call returns an object that takes the next call; the values passed are
        // true, true and 0.5f.
        a(true).b(true).a(0.5f);
    }

    @Override
    protected void a(View contentView, FeedActionPopup popup) {
        // Each handler calls h() before its listener. It calls the listener field without a check,
        // so all three listeners must be set before the popup can be tapped.
        b(R.id.feed_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                // position is read when the click happens, but nothing in this class changes it
                // after the constructor.
                likeListener.onLike(position);
            }
        });
        b(R.id.feed_unlike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                unlikeListener.onUnlike(position);
            }
        });
        b(R.id.feed_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h();
                reportListener.onReport(position);
            }
        });
    }

    /**
     * Setting a listener again replaces the previous one; only one listener of each kind is kept.
     */
    public void setOnLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnUnlikeListener(UnlikeListener unlikeListener) {
        this.unlikeListener = unlikeListener;
    }

    public void setOnReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public interface LikeListener {
        void onLike(int position);
    }

    public interface UnlikeListener {
        void onUnlike(int position);
    }

    public interface ReportListener {
        void onReport(int position);
    }
}
