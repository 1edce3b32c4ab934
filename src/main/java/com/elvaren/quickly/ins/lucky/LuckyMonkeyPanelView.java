/*
 * Runs an eight-cell prize wheel. The constructor inflates the layout, finds the cells and fills
 * them from AppConfig.rewardTexts through setData, and attaching to a window starts a background
 * blink thread that swaps two lamp images every 180 ms. startSpin launches a second background
 * thread that sleeps for getInterruptTime() and then posts one highlight step onto the UI thread,
 * walking focusItems in order. stopAt makes the delay ramp slow down, and the step runnable ends
 * the loop once the delay is back at 150 ms and the highlight reaches the stop index. Both threads
 * poll shared flags, so onDetachedFromWindow ends them by clearing those flags through resetState.
 */
package com.elvaren.quickly.ins.lucky;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.LuckyItem;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.view.Focusable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LuckyMonkeyPanelView extends FrameLayout {

    private PanelItemView firstItem;
    private PanelItemView secondItem;
    private PanelItemView thirdItem;
    private PanelItemView fourthItem;
    private PanelItemView fifthItem;
    private PanelItemView sixthItem;
    private PanelItemView seventhItem;
    private PanelItemView eighthItem;
    /**
     * Cells in the order setData fills them: data item i goes to ringItems.get(i).
     */
    private List<PanelItemView> ringItems;

    private ImageView blinkOn;
    private ImageView blinkOff;
    /**
     * Steps taken by the spin thread; getInterruptTime holds the speed-up back until one full lap
     * of focusItems has passed.
     */
    private int tickCount = 0;
    /**
     * Position in focusItems where the spin should stop, or -1 to stop with no cell highlighted.
     */
    private int stopIndex = 0;
    private boolean blinking = false;
    private Thread blinkThread;
    private boolean gameRunning = false;
    private boolean decelerating = false;
    /**
     * Sleep in milliseconds between highlight steps, kept between 50 and 150 by getInterruptTime;
     * reaching 150 again is what lets a slowing spin stop.
     */
    private int delayMillis = 150;
    /**
     * Cells in highlight order; focusIndex walks this list and wraps to 0 after the last entry.
     */
    private List<com.elvaren.quickly.ins.view.Focusable> focusItems = Collections.synchronizedList(new ArrayList<com.elvaren.quickly.ins.view.Focusable>());
    /**
     * Position in focusItems of the highlighted cell; startSpin does not reset it, so a new spin
     * continues from where the last one stopped.
     */
    private int focusIndex = 0;

    public LuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ids looked up in initViews come from this layout, so the inflate must happen first.
        inflate(context, R.layout.ck, this);
        initViews();
    }

    private void initViews() {
        ringItems = Collections.synchronizedList(new ArrayList<PanelItemView>());
        blinkOn = (ImageView) findViewById(R.id.ar);
        blinkOff = (ImageView) findViewById(R.id.as);
        firstItem = (PanelItemView) findViewById(R.id.g4);
        secondItem = (PanelItemView) findViewById(R.id.g5);
        thirdItem = (PanelItemView) findViewById(R.id.g6);
        fourthItem = (PanelItemView) findViewById(R.id.g7);
        fifthItem = (PanelItemView) findViewById(R.id.g8);
        sixthItem = (PanelItemView) findViewById(R.id.g9);
        seventhItem = (PanelItemView) findViewById(R.id.g_);
        eighthItem = (PanelItemView) findViewById(R.id.ga);
        // Fill order is first, second, third, fifth, eighth, seventh, sixth, fourth, so
        // ringItems[i] is focusItems[(i+1) % 8]: ringItems[0] (firstItem) is focusItems[1] and
        // ringItems[7] (fourthItem) is focusItems[0]. Data item i therefore sits at stop index
        // (i+1) % 8.
        ringItems.add(firstItem);
        ringItems.add(secondItem);
        ringItems.add(thirdItem);
        ringItems.add(fifthItem);
        ringItems.add(eighthItem);
        ringItems.add(seventhItem);
        ringItems.add(sixthItem);
        ringItems.add(fourthItem);
        //转动时依次高亮的顺序
        focusItems.add(fourthItem);
        focusItems.add(firstItem);
        focusItems.add(secondItem);
        focusItems.add(thirdItem);
        focusItems.add(fifthItem);
        focusItems.add(eighthItem);
        focusItems.add(seventhItem);
        focusItems.add(sixthItem);
        // Fills the cells from the app-wide reward list right away, which needs ringItems to be
        // complete first.
        setData(AppConfig.rewardTexts);
    }

    /**
     * Clearing these flags makes the blink and spin loops exit at their next check, after their
     * current sleep.
     */
    private void resetState() {
        blinking = false;
        gameRunning = false;
        decelerating = false;
    }

    private void startBlink() {
        blinking = true;
        // Each call replaces blinkThread; the identity check in the loop makes any older thread
        // exit.
        blinkThread = new Thread(new
                                                Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A thread from an earlier attach stops once a newer one runs.
                                                        while (blinking && Thread.currentThread() == blinkThread) {
                                                            try {
                                                                Thread.sleep(180);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // View changes must happen on the UI thread, so each
                                                            // toggle is posted rather than applied on this
                                                            // thread.
                                                            post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (blinkOn != null && blinkOff != null) {
                                                                        // Exactly one of the two lamp images is visible at a
                                                                        // time, and each tick swaps which one.
                                                                        if (blinkOn.getVisibility() == VISIBLE) {
                                                                            blinkOn.setVisibility(GONE);
                                                                            blinkOff.setVisibility(VISIBLE);
                                                                        } else {
                                                                            blinkOn.setVisibility(VISIBLE);
                                                                            blinkOff.setVisibility(GONE);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
        blinkThread.start();
    }

    /**
     * Called once per step by the spin thread before it sleeps. While speeding up, the delay stays
     * 150 for ticks 1 to 7 because tickCount / 8 is 0, then drops by 10 per tick: 140 at tick 8,
     * down to the floor of 50 at tick 17. While slowing it rises by 10 per tick, so going from 50
     * to the 150 cap takes 10 ticks.
     */
    private long getInterruptTime() {
        tickCount++;
        if (decelerating) {
            delayMillis += 10;
            if (delayMillis > 150) {
                delayMillis = 150;
            }
        } else {
            if (tickCount / focusItems.size() > 0) {
                delayMillis -= 10;
            }
            if (delayMillis < 50) {
                delayMillis = 50;
            }
        }
        return delayMillis;
    }

    /**
     * i is a position in focusItems (see the mapping noted in initViews), or -1 to end with no
     * highlight. The spin does not stop at once: it first slows back to 150 ms, then runs until
     * the highlight lands on i.
     */
    public void stopAt(int i) {
        stopIndex = i;
        decelerating = true;
    }

    public boolean isGameRunning() {
        return gameRunning;
    }

    /**
     * Resets speed and deceleration but not focusIndex or tickCount, so the highlight moves on
     * from its last cell.
     */
    public void startSpin() {
        gameRunning = true;
        decelerating = false;
        delayMillis = 150;
        Thread driveThread = new Thread(new
                                                Runnable() {
                                                    @Override
                                                    public void run() {
                                                        while (gameRunning) {
                                                            try {
                                                                // The sleep length is worked out here on the
                                                                // background thread, while the step that reads
                                                                // delayMillis runs later on the UI thread.
                                                                Thread.sleep(getInterruptTime());
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Unhighlights the previous cell and highlights the
                                                                    // next one, wrapping from 7 to 0.
                                                                    int oldIndex = focusIndex;
                                                                    focusIndex++;
                                                                    if (focusIndex >= focusItems.size()) {
                                                                        focusIndex = 0;
                                                                    }
                                                                    focusItems.get(oldIndex).setFocus(false);
                                                                    focusItems.get(focusIndex).setFocus(true);
                                                                    //减速到最慢后判断是否停下
                                                                    if (decelerating && delayMillis == 150) {
                                                                        // With stopIndex 3, the loop ends on the step that
                                                                        // moves the highlight onto focusItems[3], and that
                                                                        // cell stays highlighted.
                                                                        if (stopIndex == focusIndex) {
                                                                            gameRunning = false;
                                                                        } else if (stopIndex == -1) {
                                                                            gameRunning = false;
                                                                            focusItems.get(focusIndex).setFocus(false);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
        driveThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The blink thread follows window attachment, and onDetachedFromWindow ends it through
        // resetState.
        startBlink();
    }

    @Override
    protected void onDetachedFromWindow() {
        resetState();
        super.onDetachedFromWindow();
    }

    /**
     * Maps each item's type to an icon, falling back to the gift icon for unknown types, and posts
     * setContent to each cell so that the view update runs on the UI thread whatever thread calls
     * this.
     */
    public void setData(final List<LuckyItem> items) {
        // Holding the synchronized list's lock keeps it fixed for the whole fill.
        synchronized (ringItems) {
            for (int i = 0; i < items.size(); i++) {
                final PanelItemView item = ringItems.get(i);
                final LuckyItem luckyItem = items.get(i);
                int icon = R.drawable.f5;
                switch (luckyItem.getType()) {
                    case "gift":
                        icon = R.drawable.f5;
                        break;
                    case "points":
                        icon = R.drawable.g2;
                        break;
                    case "money":
                        icon = R.drawable.ek;
                        break;
                }
                final int finalIcon = icon;
                // Final copies of icon and item let the posted runnable use them after the loop
                // moves on.
                item.post(new Runnable() {
                    @Override
                    public void run() {
                        item.setContent(finalIcon, luckyItem.getText());
                    }
                });
            }
        }
    }

    public void setGameRunning(boolean b) {
        gameRunning = b;
    }
}
