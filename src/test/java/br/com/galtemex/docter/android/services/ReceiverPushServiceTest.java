/*
 * Checks the notification that ReceiverPushService posts for a push message. The service is
 * started with the message as intent extras, and the test reads back what the NotificationManager
 * holds.
 */
package br.com.galtemex.docter.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.galtemex.docter.android.R;
import br.com.galtemex.docter.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The GcmListenerService base reads the sender from the "from" extra and strips it before
     * handing the rest over as the message, so every push needs that extra. get(0) takes the first
     * notification posted in the test.
     */
    private Notification push(Intent message) {
        Robolectric.buildService(ReceiverPushService.class, message.putExtra("from", "123")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessageShowsNotificationThatOpensMainActivity() {
        Notification notification = push(new Intent().putExtra("message", "Hello").putExtra("title", "News"));

        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(app.getResources().getColor(R.color.colorPrimary), notification.color);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * With no "title" extra, the notification falls back to the app's notification_title string.
     */
    @Test
    public void pushWithoutTitleUsesDefaultTitle() {
        Notification notification = push(new Intent().putExtra("message", "Hello"));

        assertEquals(app.getString(R.string.notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
