package com.welvivan.ladooo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.receiver.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A push reaches the inbox and the status bar, and its link opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class CorePushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receivedPushIsStoredCountedAndShown() {
        // The inbox list and count live in the LadoooContext singleton, so they are reset first;
        // otherwise an earlier test's notifications would shift the index and the count checked
        // below.
        LadoooContext.getInstance().setNotificationAlert(null);
        LadoooContext.getInstance().setNotificationCount(0);
        final List<Integer> counts = new ArrayList<>();
        // Records the count extra of every local broadcast on this action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("count", 0));
            }
        }, new IntentFilter("ladooo.BACKGROUND_NOTIFICATION"));

        Intent push = new Intent("com.ladooo.schedule.notification.RECEIVE")
                .putExtra("data", "{\"id\":\"n1\",\"header\":\"Hello\",\"alert\":\"New offers\",\"method\":\"alert\",\"uri\":\"ladooo://offer\"}");
        // Calling onReceive directly skips broadcast delivery. LocalBroadcastManager delivers on
        // the main looper, so the looper is idled before the recorded counts are read.
        new PushReceiver().onReceive(app, push);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("n1", LadoooContext.getInstance().getNotificationAlert().get(0).getId());
        assertEquals(1, LadoooContext.getInstance().getNotificationCount());
        // A single broadcast carrying 1 shows that the count went from 0 to 1 before it was
        // announced, and that it was announced once.
        assertEquals("[1]", counts.toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // android.title is the extra that holds a notification's title, taken here from the push's
        // header.
        assertEquals("Hello", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void openedPushGoesToTheScreenOfItsLink() {
        NotificationModel model = new NotificationModel();
        model.setUri("ladooo://custom?appId=a1&url=http%3A%2F%2Fexample.com%2Foffer");
        Intent intent = DefaultNotificationHelper.getHelper().openPush(app, model, null);

        assertEquals("com.welvivan.ladooo.activity.CustomWebViewAppLoaderActivity",
                intent.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals("http://example.com/offer", intent.getStringExtra("url"));
        assertEquals("a1", intent.getStringExtra("appId"));
        // The model is attached as a serializable extra and must compare equal after the round
        // trip.
        assertEquals(model, intent.getSerializableExtra("notificationModel"));

        Intent web = DefaultNotificationHelper.getHelper().getIntent(app, "http://example.com");
        // A plain web address gets an intent with no package set, so the system picks the app that
        // handles it.
        assertNull(web.getPackage());
    }
}
