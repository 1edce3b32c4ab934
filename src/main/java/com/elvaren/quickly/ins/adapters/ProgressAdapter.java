/*
 * Lists Label items as a name plus a progress text showing count over total. The whole progress
 * text is colored d4, and when count differs from total only the count digits are recolored ca.
 * The constructor's context is replaced by the parent's in onCreateViewHolder. onBindViewHolder
 * reads its colors from that replaced context.
 */
package com.elvaren.quickly.ins.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.Label;

import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Label> items;
    private Context context;

    public ProgressAdapter(Context context, List<Label> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * Item ids are positions, so an id stays with the slot, not with the Label in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
        final Label item = items.get(position);
        viewHolder.titleText.setText(item.getName());
        // countText is built only to find where the count ends inside progressText. Both strings
        // start with the same " ( " prefix.
        String countText = " ( " + item.getCount();
        String progressText = " ( " + item.getCount() + " / " + item.getTotal() + " ) ";
        SpannableString text = new SpannableString(progressText);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.d4)), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (item.getCount() != item.getTotal()) {
            // The span starts at 3, just after " ( ", and ends where the count ends. Example:
            // count 3 and total 5 give " ( 3 / 5 ) " and countText " ( 3" of length 4, so only the
            // "3" is recolored. With count 10 and total 10 nothing is recolored.
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ca)), 3, countText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.progressText.setText(text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View child = LayoutInflater.from(context).inflate(R.layout.bq, parent, false);
        ProgressViewHolder holder = new ProgressViewHolder(child);
        return holder;
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView progressText;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.oa);
            progressText = (TextView) itemView.findViewById(R.id.ob);
        }
    }
}
