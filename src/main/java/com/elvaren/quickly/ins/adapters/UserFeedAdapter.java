package com.elvaren.quickly.ins.adapters;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.Friend;
import com.elvaren.quickly.ins.view.SpacingDecoration;

import java.util.List;

/**
 * Adapter for a list of friends. Each row shows the user id, the points and a nested list built
 * from that friend's progress list.
 */
public class UserFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Friend> items;
    private Context context;

    /**
     * Mutator. This is called to set the items the adapter is managing.
     *
     * @param items the list of new items
     */
    public void setItems(List<Friend> items) {
        // Stores the reference without notifying observers, so callers must refresh the view after
        // swapping lists.
        this.items = items;
    }

    /**
     * Returns the total count of items in the list
     *
     * @return the number of items for the adapter to manage
     */
    @Override
    public int getItemCount() {

        // A null list counts as empty, so the view can bind before any items are set.
        return (items == null) ? 0 : items.size();
    }

    /**
     * This sets the data on the FeedViewHolder views.
     *
     * @param holder   in this case is a instance of the FeedViewHolder class
     * @param position the index of the data item to update
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // From the base class Holder, get a FeedViewHolder to help manage the data
        FeedViewHolder feedHolder = (FeedViewHolder) holder;

        // Get the item at this position
        Friend feedItem = items.get(position);

        // Set the fields in Holder
        feedHolder.titleView.setText("U_" + feedItem.getUserId());
        // The leading spaces separate the text from the drawable set on its left just below.
        feedHolder.subtitleView.setText("  " + feedItem.getPoints());
        // context is set in onCreateViewHolder, which RecyclerView runs before a holder is first
        // bound.
        feedHolder.subtitleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.g2), null, null, null);

        // A new adapter is built on every bind, so a recycled row never shows the previous
        // friend's progress.
        ProgressAdapter mProgressAdapter = new ProgressAdapter(context,
                feedItem.getProgressList());
        feedHolder.nestedList.setAdapter(mProgressAdapter);

        // The cast holds while the nested list uses a SimpleItemAnimator; DefaultItemAnimator is
        // one.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) feedHolder.nestedList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        feedHolder.nestedList.setLayoutManager(new LinearLayoutManager(context));
        feedHolder.nestedList.setItemAnimator(new DefaultItemAnimator());
        // A recycled holder already has its decoration.
        if (feedHolder.nestedList.getItemDecorationCount() == 0) {
            feedHolder.nestedList.addItemDecoration(new SpacingDecoration(0, 8));
        }
    }

    /**
     * Called when the RecyclerView needs a new holder; inflates a new row view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Keep the parent's context for binding.
        context = parent.getContext();

        // Inflate a new view for the row.
        View view = LayoutInflater.from(context).inflate(R.layout.bp, parent, false);

        return new FeedViewHolder(view);
    }

    /**
     * This class is the holder for each row View. It contains
     * fields for each of the displayed fields
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        RecyclerView nestedList;

        /**
         * Constructor -
         *
         * @param itemView the view that displays a single row of data
         */
        public FeedViewHolder(View itemView) {

            super(itemView);
            // Views are looked up once per holder, so binding does no lookups.
            titleView = (TextView) itemView.findViewById(R.id.ov);
            subtitleView = (TextView) itemView.findViewById(R.id.p0);
            nestedList = (RecyclerView) itemView.findViewById(R.id.oy);
        }
    }

}
