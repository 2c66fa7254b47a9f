/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived logs the sender
 * and the bundle's "message" value and passes it, with the "title" value, to sendNotification.
 * sendNotification builds an auto-cancelling notification whose tap opens MainActivity and shows
 * the message as both short and expanded text.
 */
package br.com.galtemex.docter.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import br.com.galtemex.docter.android.R;
import br.com.galtemex.docter.android.activities.MainActivity;
import br.com.galtemex.docter.android.utils.Logger;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class ReceiverPushService extends GcmListenerService {

    private static final String TAG = "ReceiverPushService";
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        sendNotification(message,data.getString("title"));
        Logger.d("Received: " + message);
    }

    private void sendNotification(String msg, String receivedTitle) {
        final NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 make every notification share one PendingIntent, which
        // launches MainActivity with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // The title falls back to the app's notification_title string when the push has no title
        // or an empty one; DEFAULT_ALL applies the default sound, vibration and lights.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_docter_notification)
                        .setAutoCancel(true)
                        .setContentTitle(TextUtils.isEmpty(receivedTitle) ? getString(R.string.notification_title) : receivedTitle)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg).setDefaults(Notification.DEFAULT_ALL);

        mBuilder.setContentIntent(contentIntent);
        // A random id keeps a new notification from replacing earlier ones, unless two draws
        // happen to match.
        mNotificationManager.notify(new Random().nextInt() , mBuilder.build());
    }
}
