/*
 * Shows gift card amounts in a RecyclerView and lets the user pick one card. The caller hands in
 * the list with setItems and a listener with setListener. Selection is stored in each
 * GiftCardBean, so the caller's list sees it too. A tap marks only the tapped index selected,
 * clears every other card, redraws all rows and then reports the tap. SpacingDecoration pads each
 * item on all four sides.
 */
package com.elvaren.quickly.ins.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.GiftCardBean;

import java.util.List;

public class GiftCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setItems is called, and getItemCount reports 0 while it is null. The list is held
     * as given, so later changes to it show after the next notify.
     */
    private List<GiftCardBean> items;

    private OnCardClickListener listener;

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<GiftCardBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GiftCardViewHolder viewHolder = (GiftCardViewHolder) holder;
        final GiftCardBean item = items.get(position);
        viewHolder.amountText.setText("$" + item.getAmount());

        // Both branches are needed because rows are recycled: without the clear, a reused view
        // would keep the selected drawable of an earlier card.
        if (item.isSelected()) {
            viewHolder.container.setBackgroundResource(R.drawable.bw);
        } else {
            viewHolder.container.setBackground(null);
        }

        // The brand string picks the card artwork. A value matching no case sets nothing, so the
        // view keeps whatever background it already had.
        switch (item.getBrand()) {
            case "amazon":
                viewHolder.background.setBackgroundResource(R.drawable.eg);
                break;
            case "walmart":
                viewHolder.background.setBackgroundResource(R.drawable.ho);
                break;
            case "googleplay":
                viewHolder.background.setBackgroundResource(R.drawable.f7);
                break;
            case "paypal":
                viewHolder.background.setBackgroundResource(R.drawable.gl);
                break;
        }


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. notifyDataSetChanged below rebinds
                // every row, so each handler gets a fresh position. Example: tapping row 2 of 4
                // leaves only item 2 selected.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
                // Runs after the redraw is requested and passes the holder and bean of the tapped
                // row.
                listener.onCardClick(viewHolder, item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn, parent, false);
        GiftCardViewHolder holder = new GiftCardViewHolder(child);
        return holder;
    }

    /**
     * Receives each card tap after the selection has already moved to that card.
     */
    public interface OnCardClickListener {
        void onCardClick(GiftCardViewHolder viewHolder, GiftCardBean bean);
    }


    public class GiftCardViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public RelativeLayout background;
        public LinearLayout container;

        public GiftCardViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.ns);
            background = (RelativeLayout) itemView.findViewById(R.id.kd);
            container = (LinearLayout) itemView.findViewById(R.id.gr);
        }
    }


    /**
     * Adds the same spacing on every side of each item, so two neighbours sit twice the spacing
     * apart. Spacing 8 gives 16 between cards and 8 at the outer edges.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            outRect.bottom = this.spacing;
            outRect.top = this.spacing;
        }
    }
}
