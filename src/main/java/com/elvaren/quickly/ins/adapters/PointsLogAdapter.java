/*
 * A plain RecyclerView adapter that lists PointsLogBean entries as time, reason and signed points.
 * Entries arrive through setItems. onCreateViewHolder inflates layout bm into a PointsViewHolder,
 * and onBindViewHolder casts each holder back to that type to fill it.
 */
package com.elvaren.quickly.ins.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.lucky.info.PointsLogBean;

import java.util.List;

public class PointsLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PointsLogBean> items;

    /**
     * Only swaps the reference and sends no change notification, so the caller must refresh the
     * list after calling this.
     */
    public void setItems(List<PointsLogBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, or after it is given null, the list shows no rows.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PointsViewHolder.
        PointsViewHolder viewHolder = (PointsViewHolder) holder;
        PointsLogBean item = items.get(position);
        viewHolder.timeText.setText(item.getTime());
        viewHolder.reasonText.setText(item.getReason());

        int amount = item.getPoints();
        // Positive values get a plus sign, and zero or negative values get a leading space: 5
        // shows "+5", 0 shows " 0" and -3 shows " -3".
        if (amount > 0)
            viewHolder.amount.setText("+" + amount);
        else
            viewHolder.amount.setText(" " + amount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.bm, parent, false);
        PointsViewHolder holder = new PointsViewHolder(child);
        return holder;
    }

    class PointsViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView reasonText;
        TextView amount;

        public PointsViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.cw);
            reasonText = (TextView) itemView.findViewById(R.id.jh);
            amount = (TextView) itemView.findViewById(R.id.ix);
        }
    }
}
