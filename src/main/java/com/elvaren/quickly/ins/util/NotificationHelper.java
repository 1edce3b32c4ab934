/*
 * Builds and posts ongoing, high-priority notifications that reopen HomeActivity: one for a
 * fetched post and one for a push message. Both public methods share static state. Each throws
 * away the previous RemoteViews and inflates a fresh one from the same layout, and each fetches
 * the NotificationManager lazily from the application instance. Each uses the running
 * notificationId as both the notification id and the PendingIntent request code, then increments
 * it. On O and later a "default" channel is registered before building; older versions set
 * priority, sound and vibration on the builder instead.
 */
package com.elvaren.quickly.ins.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.bean.Media;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    /**
     * Incremented after every notify, so each call posts a separate notification instead of
     * replacing the last one. It starts again from 0 when the process restarts.
     */
    private static int notificationId = 0;
    /**
     * Shared by both show methods and by bindAuthorText, and replaced on every call, so it only
     * holds the views of the latest notification.
     */
    private static RemoteViews remoteViews;
    private static NotificationManager notificationManager;
    public static Map<String,Integer> mediaNotificationIds=new HashMap<>();

    private static String bindAuthorText(String mediaId) {
        Media media=MediaRepository.findMediaById(mediaId);
        String authorTxt=media==null?"Post from @ ":"Post from @"+media.getAuthorName();
        remoteViews.setTextViewText(R.id.j4,authorTxt);
        return authorTxt;
    }

    public static void showMediaNotification(Context context, String mediaId) {
        if (remoteViews != null) {
            remoteViews.removeAllViews(R.layout.ak);
            remoteViews = null;
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.ak);

        String authorTxt=bindAuthorText(mediaId);


        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The extras let HomeActivity tell that it was opened from this notification and which
        // media to show.
        Intent intent = new Intent(context, HomeActivity.class).putExtra("isFromNotification", "").putExtra("mediaId", mediaId);
        // Because notificationId is the request code, each notification keeps its own
        // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite older
        // notifications' extras with the newest mediaId.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Registering a channel id that already exists does not change its importance or
            // vibration, so these settings only take effect the first time.
            NotificationChannel notificationChannel = new NotificationChannel("default", "default", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300});
            notificationChannel.enableLights(true);

            notificationManager.createNotificationChannel(notificationChannel);

            // Ongoing and not auto-cancelled: tapping opens HomeActivity but leaves the
            // notification in place, and it cannot be swiped away.
            notification = new NotificationCompat.Builder(context,"default").setSmallIcon(R.drawable.gy)
                    .setContentTitle(authorTxt)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setContentIntent(pendingIntent).build();
        } else {
            // Before O there is no channel, so priority, sound and vibration go on the builder,
            // and the same drawable is decoded as the large icon.
            Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gy);
            notification = new NotificationCompat.Builder(context).setLargeIcon(bigIcon).setSmallIcon(R.drawable.gy)
                    .setContentTitle(authorTxt)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingIntent).build();
        }
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

    /**
     * Same flow as showMediaNotification, but the caller's title and content are set both in the
     * custom layout and as the standard title and text. A type of "redeem" puts "redeem" in the
     * isFromFirebasePush extra; any other type, null included, puts an empty string.
     */
    public static void showPushNotification(Context context, String notificationTitle, String notificationContent, String timestamp, String type) {
        if (remoteViews != null) {
            remoteViews.removeAllViews(R.layout.ak);
            remoteViews = null;
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.ak);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        remoteViews.setTextViewText(R.id.od, notificationTitle);
        remoteViews.setTextViewText(R.id.j4,notificationContent);
        Intent intent = TextUtils.equals(type,"redeem")?
                new Intent(context,HomeActivity.class).putExtra("isFromFirebasePush","redeem"):
                new Intent(context,HomeActivity.class).putExtra("isFromFirebasePush","");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("default", "default", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300});
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new NotificationCompat.Builder(context,"default").setSmallIcon(R.drawable.gy)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setContentIntent(pendingIntent).build();
        } else {
            Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gy);
            notification = new NotificationCompat.Builder(context).setLargeIcon(bigIcon).setSmallIcon(R.drawable.gy)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingIntent).build();
        }
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }
}
