/*
 * Shows a horizontally paged list of placards stored with LitePal, with left and right arrows that
 * step through them and change their images at the ends. A launch or new intent carrying a
 * "messageBody" extra saves that text as a new placard stamped with the current time, and then the
 * whole list is reloaded from the database. The list opens on its last item. A snap helper and a
 * page listener keep currentIndex in step with swipes, so the arrows and swipes share one
 * position.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.adapters.ItemPlacardAdapter;
import com.elvaren.quickly.ins.bean.PlacardBean;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.view.PlacardScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class RulesActivity extends BaseActivity {

    private Context context;
    private TextView titleText;
    private ImageView backButton;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private RecyclerView placardList;
    private LinearLayout placardContainer;
    private ItemPlacardAdapter placardAdapter;
    private List<PlacardBean> placards;
    /**
     * Position of the placard on screen; set to the last item on each load and updated by both the
     * arrows and snapping.
     */
    private int currentIndex;

    private void initViews(){
        titleText = (TextView) findViewById(R.id.ms);
        titleText.setText(getString(R.string.b2));
        backButton = (ImageView) findViewById(R.id.mr);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        placardList = (RecyclerView) findViewById(R.id.jk);
        leftArrow = (ImageView) findViewById(R.id.f8);
        rightArrow = (ImageView) findViewById(R.id.f9);
        placardContainer = (LinearLayout) findViewById(R.id.gp);
    }

    /**
     * Arrow taps move one page within 0..placards.size()-1 and ignore taps past either end. They
     * rely on loadPlacards having set placards first.
     */
    private void bindArrowListeners(){
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logViewClick("Rules_placard", "left");
                if (currentIndex <= 0) {
                    return;
                }
                currentIndex--;
                placardList.smoothScrollToPosition(currentIndex);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logViewClick("Rules_placard", "right");
                // Example: with 3 placards at index 2, 2+1 >= 3, so the tap is ignored.
                if (currentIndex+1 >= placards.size()) {
                    return;
                }
                currentIndex++;
                placardList.smoothScrollToPosition(currentIndex);
            }
        });
    }

    /**
     * Rebuilds the list from every stored PlacardBean. An empty table hides the container and
     * leaves currentIndex at -1.
     */
    private void loadPlacards() {
        placards = new ArrayList<>();
        placards.clear();
        List<PlacardBean> curBeans = LitePal.findAll(PlacardBean.class);
        currentIndex = curBeans.size() - 1;
        if (currentIndex < 0) {
            placardContainer.setVisibility(View.GONE);
            return;
        }
        placardContainer.setVisibility(View.VISIBLE);

        // With exactly one placard, both arrows are set right away to the end images f8 and f9.
        final boolean singleFlag;
        if (curBeans.size() == 1) {
            singleFlag = true;
            if (leftArrow != null) {
                leftArrow.setImageResource(R.drawable.f8);
            }
            if (rightArrow != null) {
                rightArrow.setImageResource(R.drawable.f9);
            }
        } else {
            singleFlag = false;
        }
        placards.addAll(curBeans);
        // Each load builds a fresh adapter over the new list.
        placardAdapter = new ItemPlacardAdapter(placards);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        llm.setSmoothScrollbarEnabled(true);
        placardList.setLayoutManager(llm);
        placardList.setHasFixedSize(true);
        placardList.setNestedScrollingEnabled(false);
        placardList.setAdapter(placardAdapter);

        // The snap helper makes each swipe settle on a single placard. A reload first drops the
        // previous load's snap helper and page listener, as the list takes one fling listener.
        placardList.setOnFlingListener(null);
        placardList.clearOnScrollListeners();
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(placardList);
        // Starts on the last placard.
        placardList.smoothScrollToPosition(currentIndex);
        placardList.addOnScrollListener(new PlacardScrollListener(snapHelper, new PlacardScrollListener.OnPageChangedListener() {
            @Override
            public void onSnapped(int curIndex) {
                // update the arrow images for the first, last and middle pages
                currentIndex = curIndex;
                // Example with 3 placards: page 0 gives f8 on the left and h2 on the right, page 1
                // gives g4 and h2, and page 2 gives g4 and f9.
                if (currentIndex == 0) {
                    leftArrow.setImageResource(R.drawable.f8);
                    if (singleFlag) {
                        if (rightArrow != null) {
                            rightArrow.setImageResource(R.drawable.f9);
                        }
                        return;
                    }
                } else if (currentIndex == placards.size() - 1) {
                    rightArrow.setImageResource(R.drawable.f9);
                    if (!singleFlag) {
                        leftArrow.setImageResource(R.drawable.g4);
                        return;
                    } else {
                        if (leftArrow != null) {
                            leftArrow.setImageResource(R.drawable.f8);
                        }
                        return;
                    }
                } else {
                    leftArrow.setImageResource(R.drawable.g4);
                }
                rightArrow.setImageResource(R.drawable.h2);
            }

            @Override
            public void onStateChange(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrollChange(RecyclerView recyclerView, int dx, int dy) {

            }
        }));
    }

    /**
     * Saves the intent's message, if there is one, as a placard with the time formatted as
     * yyyy/MM/dd HH:mm in the default locale, then reloads so the new placard appears.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("messageBody")) {
            String messageBody = intent.getStringExtra("messageBody");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            Date curDate = new Date();
            curDate.setTime(System.currentTimeMillis());
            String timeText = dateFormat.format(curDate);
            PlacardBean pcBean = new PlacardBean(messageBody, timeText);
            pcBean.save();
        }
        loadPlacards();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        context = this;
        e.a(this).a();
        initViews();
        // A recreated screen (e.g. after a rotation) has saved its message already.
        if (savedInstanceState == null) {
            handleIntent();
        } else {
            loadPlacards();
        }
        bindArrowListeners();
        EventLogger.logViewShow("RulesActivity", "show");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }
}
