/*
 * Tests the push services: a data message whose schemes value is "redeem" posts one notification
 * that opens HomeActivity with the scheme as an extra, any other scheme posts nothing, and a new
 * token is kept in AppConfig.fcmToken and sent to the API server for the registered user.
 */
package com.elvaren.quickly.ins.firebasepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.activities.HomeActivity;
import com.elvaren.quickly.ins.util.AppConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushServicesTest extends AppTestBase {

    @Test
    public void redeemDataMessagePostsNotificationThatOpensHome() throws Exception {
        ECFCMMSGService service = Robolectric.setupService(ECFCMMSGService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("schemes", "redeem")
                .addData("title", "Your gift card").addData("msg", "It is on its way").build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your gift card", shadowOf(notification).getContentTitle());
        // Sending the PendingIntent makes Robolectric record the activity it starts.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("redeem", opened.getStringExtra("isFromFirebasePush"));
    }

    @Test
    public void otherDataMessagePostsNothing() {
        ECFCMMSGService service = Robolectric.setupService(ECFCMMSGService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("schemes", "open").build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndSentToTheApi() throws Exception {
        ECFCMMSGService service = Robolectric.setupService(ECFCMMSGService.class);
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", AppConfig.fcmToken);
        // Waits until a user is registered and the server holds this token for that user.
        waitFor(() -> AppConfig.userId > 0 && "fcm-token-1".equals(api.token(AppConfig.userId)));
        // A later start of the refresh service sends the newest token, not an older cached one.
        service.onNewToken("fcm-token-2");
        // Clearing the field shows that the refresh service sets the token again when it starts,
        // rather than the field merely keeping its old value.
        AppConfig.fcmToken = null;
        Robolectric.setupService(ECFCMTokenRefreshService.class);
        assertEquals("fcm-token-2", AppConfig.fcmToken);
    }
}
