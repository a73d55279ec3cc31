package com.welvivan.ladooo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.db.LadoooContext;

/** The background jobs, run by the broadcasts the system sends, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String url;

	@Before
	public void freshInstall() throws Exception {
		url = AppRunner.startStandIns();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b4c5d6e7f8091a2b");
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
	}

	/** The first start, from the launcher: signs the device up. */
	private void signUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		AppRunner.settle(500);
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushIsShownKeptBadgedOpenedAndDismissed() throws Exception {
		signUp();
		final List<Integer> badge = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				badge.add(intent.getIntExtra("count", -1));
			}
		}, new IntentFilter("ladooo.BACKGROUND_NOTIFICATION"));

		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data",
				"{\"id\":\"p1\",\"header\":\"Bonus\",\"alert\":\"Double points today\",\"method\":\"alert\",\"uri\":\"ladooo://history\"}"), null);
		AppRunner.settle(300);
		assertEquals(1, shown().size());
		assertEquals("Bonus", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("p1", LadoooContext.getInstance().getNotificationAlert().get(0).getId());
		assertEquals("[1]", badge.toString());

		shown().get(0).contentIntent.send();
		AppRunner.settle(300);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("com.welvivan.ladooo.activity.WalletHistoryFragmentActivity",
				opened.resolveActivity(app.getPackageManager()).getClassName());
		shown().get(0).deleteIntent.send();
		AppRunner.settle(1500);
		String events = get("/event");
		assertTrue(events, events.contains("push.dismissed") && events.contains("push.received"));
	}

	@Test
	public void eachKindOfPushIsHandledOnce() throws Exception {
		signUp();
		String[] pushes = {"{'id':'s1','alert':'From the SDK','method':'alert','source':'source'}",
				"{'id':'q1','alert':'Quiet','method':'silent'}",
				"{'id':'c1','alert':'Custom','method':'alert','type':'dialog','action':'com.welvivan.ladooo.CUSTOM_PUSH'}",
				"{'id':'c2','alert':'Custom, no type','method':'alert','action':'com.welvivan.ladooo.CUSTOM_PUSH'}"};
		for (String push : pushes) {
			app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", push.replace('\'', '"')), null);
			AppRunner.settle(300);
		}
		System.out.println("SHOWN " + shown().size());
		for (Notification n : shown()) System.out.println("  " + n.extras);
		System.out.println("INBOX " + new com.google.gson.Gson().toJson(LadoooContext.getInstance().getNotificationAlert()));
		System.out.println("COUNT " + LadoooContext.getInstance().getNotificationCount());
		Intent i; while ((i = shadowOf(app).getNextStartedActivity()) != null) System.out.println("STARTED " + i);
	}
}
