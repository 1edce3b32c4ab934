package com.elvaren.quickly.ins.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.bean.InsItem;
import com.elvaren.quickly.ins.lucky.info.CoinBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AdaptersTest extends AppTestBase {

    /** Hosts the adapter in a list on a screen and lays it out. */
    static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static InsItem post(String author, double likes, boolean enabled) {
        InsItem item = new InsItem();
        item.setTitle("code" + author);
        item.setDescription(author);
        item.setImageUrl("caption of " + author);
        item.setCount(100);
        item.setIndex(150);
        item.setRatio(likes);
        item.setEnabled(enabled);
        return item;
    }

    @Test
    public void squareRowsShowPostsAndReportFeedbackTaps() {
        SquareAdapter adapter = new SquareAdapter(new ArrayList<>(Arrays.asList(post("alice", 3.6, true), post("bob", 0.7, false))));
        final List<Integer> tapped = new ArrayList<>();
        adapter.setOnItemChildClickListener((a, view, position) -> tapped.add(view.getId() == R.id.fa ? position : -1));
        RecyclerView list = show(adapter);
        assertEquals("alice", text(list, 0, R.id.oz));
        assertEquals("caption of alice", text(list, 0, R.id.o9));
        assertEquals("4", text(list, 0, R.id.lu));
        assertEquals("0", text(list, 1, R.id.lu));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fm).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fm).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fa).performClick();
        assertEquals(Arrays.asList(1), tapped);
    }

    @Test
    public void redeemRowsShowDateAccountAndAmount() {
        List<CoinBean> coins = Arrays.asList(
                new CoinBean(2.75, "amazon", "a@b.c", "Submitted", "2018-06-01T08:30:15.123Z", "", "", 1, 7),
                new CoinBean(0.5, "paypal", "d@e.f", "Done", "bad date", "", "", 100, 8));
        ItemCoinsAdapter adapter = new ItemCoinsAdapter(coins);
        final List<Integer> tapped = new ArrayList<>();
        adapter.setClickListener(tapped::add);
        RecyclerView list = show(adapter);
        assertEquals("2018/06/01 08:30", text(list, 0, R.id.cw));
        assertEquals("a@b.c", text(list, 0, R.id.jh));
        assertEquals("$2", text(list, 0, R.id.ix));
        assertEquals("$0.5", text(list, 1, R.id.ix));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.k9).performClick();
        assertEquals(Arrays.asList(1), tapped);
    }
}
