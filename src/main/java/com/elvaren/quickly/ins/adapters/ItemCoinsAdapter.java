/*
 * Binds a list of CoinBean records into rows showing a reformatted timestamp, a title and an
 * amount, and reports a tap on a row to a listener. The listener gets the row's index in the list
 * handed to the constructor. That list is also kept in a field, and getItemCount and the click
 * handler both read it. convert is the library's per-row hook and forwards each row to bindCoin.
 */
package com.elvaren.quickly.ins.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.lucky.info.CoinBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 获取积分/$的列表Adapter
 */

public class ItemCoinsAdapter extends BaseQuickAdapter<CoinBean, ItemCoinsAdapter.CoinViewHolder> {

    /**
     * Same list reference passed to the constructor; indexOf on it turns a tapped coin back into a
     * position.
     */
    private List<CoinBean> coins;

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private CoinClickListener clickListener;

    /**
     * The raw List is stored unchecked, so its elements are assumed to be CoinBean when read.
     */
    public ItemCoinsAdapter(List data) {
        super(R.layout.bj, data);
        this.coins = data;
    }

    /**
     * On a null list this returns a new empty list each time, so anything added to it never
     * reaches the adapter.
     */
    public List<CoinBean> getCoins() {
        if (coins == null) {
            return new ArrayList<>();
        }
        return coins;
    }

    public void setClickListener(CoinClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Looks up the four views once per holder, so each bind only sets their contents.
     */
    class CoinViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

        TextView date;
        TextView title;
        TextView value;
        RelativeLayout container;

        public CoinViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.cw);
            title = (TextView) itemView.findViewById(R.id.jh);
            value = (TextView) itemView.findViewById(R.id.ix);
            container = (RelativeLayout) itemView.findViewById(R.id.k9);
        }
    }

    protected void bindCoin(CoinViewHolder holder, final CoinBean coin) {

        // The trailing 'Z' is matched as a literal; the parser is set to UTC, the zone it marks, and
        // the time is shown in the device's default zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        // Starts as the current time, so a createtime that fails to parse is shown as "now" and
        // the exception is dropped.
        Date datetime = new Date();
        try {
            datetime = sdf1.parse(coin.getCreatetime());
        } catch (ParseException e) {
        }
        holder.date.setText(sdf2.format(datetime));
        holder.title.setText(coin.getTitle());
        double amount = coin.getMoney();
        // Over 1 shows the whole dollars cut off (12.9 gives "$12"), between 0 and 1 shows the raw
        // double (0.25 gives "$0.25"), and exactly 1, 0 or below shows a space instead of "$"
        // ("1.0", "-3.0").
        if (amount > 1) {
            holder.value.setText("$" + (int) amount);
        } else {
            if (0 < amount && amount < 1) {
                holder.value.setText("$" + amount);
            } else {
                holder.value.setText(" " + amount);
            }
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf uses equals, so of two equal coins the first one's position is reported,
                // and -1 is reported if the coin is no longer in the list.
                int position = coins.indexOf(coin);
                clickListener.onCoinClick(position);
            }
        });
    }

    @Override
    protected void convert(CoinViewHolder baseViewHolder, CoinBean o) {
        bindCoin(baseViewHolder, o);
    }

    @Override
    public int getItemCount() {
        // A null data list means no rows rather than an exception.
        if (coins == null) {
            return 0;
        }
        return coins.size();
    }

    public interface CoinClickListener {
        void onCoinClick(int position);
    }
}
