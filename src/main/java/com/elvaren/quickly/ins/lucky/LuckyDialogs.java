/*
 * Builds the lucky-draw screen's AlertDialogs from static methods: a text input, a coin redeem
 * prompt, a sliding reward popup, a win-more notice, two message dialogs and a seven-day check-in
 * board. Each method inflates its layout and returns early, showing nothing, when the context is
 * an Activity already destroyed on API 17 or higher. Otherwise it shows the dialog with a cleared
 * window background, then fills in texts and wires up clicks. User actions go back to the caller
 * through the InputCallback, ConfirmCallback and GridCallback interfaces; the redeem dialog keeps
 * its callback in a static field that its buttons read when clicked. Check-in amounts come from
 * AppConfig, and both message dialogs record in AppConfig that the first warning was shown.
 */
package com.elvaren.quickly.ins.lucky;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

//抽奖页面的一些弹窗，如输入账号，领取奖励弹窗

public class LuckyDialogs {
    /**
     * Set on each showRedeemDialog call and read only at click time, so the redeem buttons call
     * whichever callback the latest showRedeemDialog call stored.
     */
    private static LuckyDialogs.ConfirmCallback listener;

    /**
     * Shows a cancelable dialog with one text field and an OK button, and returns it, or null when
     * the Activity is destroyed. The button passes the field text to callback.onSubmit but leaves
     * the dialog open, so the caller closes it through the returned reference.
     */
    public static AlertDialog showInputDialog(final Context context, final InputCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.b2, null);
        // The check runs after inflating but before show(), since a destroyed Activity can no
        // longer host a dialog window; isDestroyed exists only from API 17, so older devices skip
        // the check.
        if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true)
                .show();
        Window window = dialog.getWindow();
        // Clearing the window background leaves only the inflated layout visible, without the
        // dialog's default frame behind it.
        window.setBackgroundDrawable(null);

        final EditText etAccount = (EditText) view.findViewById(R.id.dq);
        Button btnOk = (Button) view.findViewById(R.id.jl);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so "  name " arrives as "name", and a
                // blank field arrives as an empty string.
                String account = etAccount.getText().toString().trim();
                callback.onSubmit(account);
            }
        });

        return dialog;
    }

    /**
     * Shows the non-cancelable wheel prize dialog for the prize and its coins. Returns the negative
     * button, not the dialog, or null when the Activity is destroyed. Either button dismisses the
     * dialog before calling back.
     */
    public static TextView showRedeemDialog(final Context context, String prize, int coins,
                                            boolean first, ConfirmCallback callback) {
        // Stored before the destroyed check, so the field is replaced even when this call returns
        // null.
        listener = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.b0, null);
        if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);

        final TextView tvTitle = (TextView) view.findViewById(R.id.o0);
        final TextView tvNegative = (TextView) view.findViewById(R.id.bd);
        final TextView tvPositive = (TextView) view.findViewById(R.id.bb);
        final TextView tv_money = (TextView) view.findViewById(R.id.nk);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.ks);

        // coins are 10000 per dollar: 25000 gives "2.50", and 30000 gives "3.00",
        // which is trimmed below to "3". DecimalFormat follows the default locale's separator, and
        // only a ".00" ending is trimmed.
        String strUSD = new DecimalFormat("#0.00").format(coins / 10000f);
        if (strUSD.endsWith(".00")) {
            //去掉0
            strUSD = strUSD.substring(0, strUSD.length() - 3);
        }
        // The string resource gets the raw coin count and the dollar text as its two format
        // arguments, for example 25000 and "2.50".
        tv_money.setText(context.getString(R.string.ae, coins, strUSD));

        tvTitle.setText(context.getString(R.string.b0, prize));

        // The negative button takes drawable ci as its background when first is true, and be
        // otherwise.
        tvNegative.setBackgroundResource(first ? R.drawable.ci : R.drawable.be);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so a callback that opens another dialog
                // does not stack it on top of this one.
                dialog.dismiss();
                listener.onPositive();
            }
        });

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNegative();
            }
        });
        return tvNegative;
    }


    /**
     * Shows a cancelable popup with the reward count and returns nothing. Its content slides up
     * from 1000 pixels below over 500 ms, stays for two seconds after that ends, then slides back
     * down over 500 ms before the dialog is dismissed, about three seconds in all.
     */
    public static void showRewardPopup(Context context, int rewards) {

        View view = LayoutInflater.from(context).inflate(R.layout.b3, null);
        if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true)
                .show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        TextView tv = (TextView) view.findViewById(R.id.o5);
        // The int becomes text through concatenation, so a reward of 5 is passed as "5".
        tv.setText(context.getString(R.string.dk, "" + rewards));

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 1000, 0);
        final AnimatorSet animatorSet = new AnimatorSet(); // 组合动画
        animatorSet.play(anim); // 设置动画
        animatorSet.setDuration(500);
        animatorSet.start();
        // The listener is added right after start(); the animation only ends on a later frame, so
        // onAnimationEnd still fires.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Observable.timer emits once on RxJava's computation scheduler; observeOn moves
                // the slide-out onto the main thread, where view animations must run.
                super.onAnimationEnd(animation);
                //延迟两秒执行
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // Reverses the entry animation, moving the content from its
                                // resting place down 1000 pixels before the dialog is dismissed.
                                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, 1000);
                                final AnimatorSet animatorSet = new AnimatorSet(); // 组合动画
                                animatorSet.play(anim); // 设置动画
                                animatorSet.setDuration(500);
                                animatorSet.start();
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Shows a dialog whose cancelability the caller sets, with money in the title. Its button
     * dismisses the dialog and first logs a click event, but only when first is true. The Lottie
     * view in the layout is hidden.
     */
    public static void showWinMoreDialog(final Context context, int money, boolean first, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.b4, null);
        if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(cancelable)
                .show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);

        LottieAnimationView lottieView = (LottieAnimationView) view.findViewById(R.id.hc);
        lottieView.setVisibility(View.GONE);


        final TextView tvTitle = (TextView) view.findViewById(R.id.o0);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.ks);

        // money + "" turns the amount into the string argument of the title resource.
        tvTitle.setText(context.getString(R.string.cb, money + ""));
        Button tvPositive = (Button) view.findViewById(R.id.p9);

        String buttonText = context.getString(R.string.a9);
        tvPositive.setText(buttonText);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first) {
                    EventLogger.logLuckyDialog("GetFirstReward", "Win More Click");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable message with one OK button that only dismisses it. When show is false
     * nothing happens, and AppConfig is not updated either.
     */
    public static void showMessageDialog(Context context, String message, boolean show) {
        if (show) {
            View view = LayoutInflater.from(context).inflate(R.layout.b9, null);
            if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);
            Button tvOk = (Button) view.findViewById(R.id.gg);

            TextView tvMessage = (TextView) view.findViewById(R.id.ia);
            tvMessage.setText(message);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The record is written right after show(), before the user presses OK, and is skipped
            // when the Activity is destroyed.
            AppConfig.markFirstWarningShown();
        }
    }

    /**
     * Shows the seven-day check-in board, cancelable only when first is true. Clicks on ok go to
     * callback.onSelect with the root view and the day views. The dialog is neither returned nor
     * dismissed here, so it stays open until the user cancels it.
     */
    public static void showLuckyBoardDialog(final Context context, boolean first, boolean winFinish,
                                            int currentDay, final GridCallback callback) {
        final View view = LayoutInflater.from(context).inflate(R.layout.az, null);
        if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(first)
                .show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);

        final RelativeLayout day1 = (RelativeLayout) view.findViewById(R.id.bn);
        final RelativeLayout day2 = (RelativeLayout) view.findViewById(R.id.by);
        final RelativeLayout day3 = (RelativeLayout) view.findViewById(R.id.c0);
        final RelativeLayout day4 = (RelativeLayout) view.findViewById(R.id.bx);
        final RelativeLayout day5 = (RelativeLayout) view.findViewById(R.id.bg);
        final RelativeLayout day6 = (RelativeLayout) view.findViewById(R.id.bv);
        final LinearLayout day7 = (LinearLayout) view.findViewById(R.id.bw);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.ks);

        // Days 1 to 6 are RelativeLayouts and day 7 is a LinearLayout, so the list holds them as
        // View; its order is the day order used by currentDay and by the reward amounts.
        final List<View> dayList = new ArrayList<>(7);
        dayList.add(day1);
        dayList.add(day2);
        dayList.add(day3);
        dayList.add(day4);
        dayList.add(day5);
        dayList.add(day6);
        dayList.add(day7);
        // The first currentDay cells get the ao background, so currentDay 3 marks days 1 to 3.
        // Zero or a negative value marks none. currentDay must not exceed 7, since a larger value
        // indexes past the list and throws IndexOutOfBoundsException.
        if (currentDay > 0) {
            for (int i = 0; i < currentDay; i++) {
                dayList.get(i).setBackgroundResource(R.drawable.ao);
            }
        }


        final RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.ba);
        // Days 1 to 6 each hold their amount in a child with the same id nb, so the lookup runs
        // inside each day view; day 7 uses its own id nf, found from the root.
        final TextView money1 = (TextView) day1.findViewById(R.id.nb);
        final TextView money2 = (TextView) day2.findViewById(R.id.nb);
        final TextView money3 = (TextView) day3.findViewById(R.id.nb);
        final TextView money4 = (TextView) day4.findViewById(R.id.nb);
        final TextView money5 = (TextView) day5.findViewById(R.id.nb);
        final TextView money6 = (TextView) day6.findViewById(R.id.nb);
        final TextView money7 = (TextView) view.findViewById(R.id.nf);

        List<TextView> moneyList = new ArrayList<>(7);
        moneyList.add(money1);
        moneyList.add(money2);
        moneyList.add(money3);
        moneyList.add(money4);
        moneyList.add(money5);
        moneyList.add(money6);
        moneyList.add(money7);

        // When AppConfig holds any check-in rewards, it must hold at least seven, because entries
        // 0 to 6 fill days 1 to 7; a reward of 50 shows as "+ 50".
        if (AppConfig.checkinRewards.size() > 0) {
            for (int i = 0; i < moneyList.size(); i++) {
                moneyList.get(i).setText("+ " + String.valueOf(AppConfig.checkinRewards.get(i)));
            }
        }

        // Only winFinish swaps ok's background to h9; otherwise ok keeps the background from the
        // layout.
        if (winFinish) {
            ok.setBackgroundResource(R.drawable.h9);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelect(view, dayList);
            }
        });
    }

    /**
     * Works like showMessageDialog on the same layout, but also hides the views with ids of and
     * i_, so only the message and the OK button remain.
     */
    public static void showCompactMessageDialog(Context context, String message, boolean show) {
        if (show) {
            View view = LayoutInflater.from(context).inflate(R.layout.b9, null);
            if ((Build.VERSION.SDK_INT >= 17) && (context instanceof Activity) && ((Activity) context).isDestroyed()) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);
            Button tvOk = (Button) view.findViewById(R.id.gg);
            view.findViewById(R.id.of).setVisibility(View.GONE);

            TextView tvMessage = (TextView) view.findViewById(R.id.ia);
            TextView tvExtra = (TextView) view.findViewById(R.id.i_);
            tvMessage.setText(message);
            tvExtra.setVisibility(View.GONE);

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            AppConfig.markFirstWarningShown();
        }
    }

    /**
     * Receives the trimmed text of the input dialog's field each time its OK button is pressed.
     */
    public interface InputCallback {
        void onSubmit(String account);
    }

    /**
     * Receives the redeem dialog's button choice after the dialog is dismissed: onPositive for
     * view bb, onNegative for the returned view bd.
     */
    public interface ConfirmCallback {
        void onPositive();

        void onNegative();
    }

    /**
     * Receives the board's root view and its seven day views, in day order, each time ok is
     * clicked.
     */
    public interface GridCallback {
        void onSelect(View view, List<View> dayList);
    }
}
