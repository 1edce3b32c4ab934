/*
 * Shows PlacardBean notices as rows of a time and a text. convert hands each row to bindPlacard,
 * and the row count comes from the list given to the constructor.
 */
package com.elvaren.quickly.ins.adapters;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.PlacardBean;

import java.util.List;

public class ItemPlacardAdapter extends BaseQuickAdapter<PlacardBean, ItemPlacardAdapter.PlacardViewHolder> {

    /**
     * Same list reference the constructor received; getItemCount reads it.
     */
    private List<PlacardBean> placards;

    public ItemPlacardAdapter(List data) {
        super(R.layout.bl, data);
        placards = data;
    }

    class PlacardViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

        TextView time;
        TextView content;

        public PlacardViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.iv);
            content = (TextView) itemView.findViewById(R.id.iu);
        }
    }

    protected void bindPlacard(PlacardViewHolder holder, final PlacardBean placard) {
        holder.time.setText(placard.getPlacardTime());
        // Turns each literal backslash-n pair in the stored text into a real line break, so "a\nb"
        // written with a backslash shows as two lines.
        String text = placard.getPlacard().replace("\\n", "\n");
        holder.content.setText(text);
    }

    @Override
    protected void convert(PlacardViewHolder baseViewHolder, PlacardBean o) {
        bindPlacard(baseViewHolder, o);
    }

    @Override
    public int getItemCount() {
        // A null data list gives zero rows instead of throwing.
        if (placards == null) {
            return 0;
        }
        return placards.size();
    }
}
