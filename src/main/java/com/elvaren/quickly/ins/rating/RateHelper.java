/*
 * Shows a small custom dialog with a message, an action button and a close icon, and sends the
 * user to an app store page when the button is pressed. Both dialog methods inflate the same
 * layout. showRateDialog opens a store link passed in by the caller, while showThanksDialog opens
 * this app's own listing. Each store jump first tries a market: intent and falls back to a web
 * link when no installed app can handle it.
 */
package com.elvaren.quickly.ins.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.util.AppConfig;

public class RateHelper {

    public static void showRateDialog(final Context context, String message, final String url, boolean cancelable) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.b8, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(inflate).setCancelable(cancelable).show();
        // Clearing the window background leaves only the inflated layout's own background visible.
        // getWindow is called after show, when the window exists.
        dialog.getWindow().setBackgroundDrawable(null);
        TextView textView = inflate.findViewById(R.id.oq);
        Button give5Star = inflate.findViewById(R.id.op);
        ImageView cancel = inflate.findViewById(R.id.c3);
        textView.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        give5Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A missing url, or the literal text "null", closes the dialog without leaving the
                // app.
                if (TextUtils.isEmpty(url) || TextUtils.equals(url, "null")) {
                    return;
                }
                openMarketUrl(context, url);
            }
        });
    }

    public static void showThanksDialog(final Context context, String message, boolean cancelable) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.b8, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(inflate).setCancelable(cancelable).show();
        dialog.getWindow().setBackgroundDrawable(null);
        TextView textView = inflate.findViewById(R.id.oq);
        Button give5Star = inflate.findViewById(R.id.op);
        ImageView cancel = inflate.findViewById(R.id.c3);
        textView.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        give5Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAppMarket(context);
            }
        });
    }

    private static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // resolveActivity returns null when no installed app handles market: links. Only in that
        // case is the data swapped for AppConfig.playStoreUrl, which a browser can open.
        intent.setData(Uri.parse("market://details?id=com.elvaren.elf.pro"));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 有应用市场
        } else {
            // 没有应用市场，我们通过浏览器跳转到Google Play
            intent.setData(Uri.parse(AppConfig.playStoreUrl));
        }
        context.startActivity(intent);
    }

    private static void openMarketUrl(Context context, String url) {
        String webPrefix = "https://play.google.com/store/apps/details?id=";
        String marketPrefix = "market://details?id=";
        // The prefix is assumed, not checked. The text after it is taken as the id, and a url
        // shorter than the prefix throws StringIndexOutOfBoundsException.
        String appId = url.substring(webPrefix.length());
        String appMarketUrl = marketPrefix + appId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appMarketUrl));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 有应用市场
        } else {
            // 没有应用市场，我们通过浏览器跳转到Google Play
            intent.setData(Uri.parse(url));
        }
        // When the fallback runs, the original web url is opened instead of the rebuilt market
        // link.
        context.startActivity(intent);
    }
}
