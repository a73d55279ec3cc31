package com.welvivan.ladooo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.mitazo.ab.AbModel;
import com.mitazo.base.db.GenieDb;
import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.PulsaFreeApplication;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.services.BackgroundService;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;

import stubserver.CrittercismStub;

/**
 * The background jobs, run by the broadcasts the system sends (GCM, package, install-referrer
 * broadcasts, and the alarms that BackgroundService sets), against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundJobsTest.Traffic.class)
public class BackgroundJobsTest {

	/** The traffic counters of the offered app (Robolectric's own always read "unsupported"). */
	@Implements(TrafficStats.class)
	public static class Traffic {
		static long bytes;

		@Implementation
		protected static long getUidRxBytes(int uid) { return bytes; }

		@Implementation
		protected static long getUidTxBytes(int uid) { return 0; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private String url;

	@Before
	public void freshInstall() throws Exception {
		url = AppRunner.startStandIns();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b4c5d6e7f8091a2b");
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		Field utils = LadoooUtils.class.getDeclaredField("ladoooUtils"); // it holds an earlier test's database
		utils.setAccessible(true);
		utils.set(null, null);
	}

	/** The first start, from the launcher: signs up; the services it asks for start. */
	private MainActivity signUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		AppRunner.settle(1000);
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
			if (service.getComponent().getClassName().equals(BackgroundService.class.getName()))
				Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
		return main;
	}

	/** The periodic alarm of that job goes off. */
	private void fire(Class<?> job) throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(job.getName())) {
				alarm.operation.send();
				AppRunner.settle(1500);
				return;
			}
		fail("no alarm for " + job);
	}

	/** Waits until the stand-in's page (the event batches, or what the user sent) holds every text. */
	private void awaitAt(String path, String... texts) throws Exception {
		String page = null;
		for (int i = 0; i < 50; i++, AppRunner.settle(200)) {
			try (InputStream in = new URL(url + path.replace("USER", DeviceUtils.getIdentifier(app))).openStream()) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			int found = 0;
			for (String text : texts)
				found += page.contains(text) ? 1 : 0;
			if (found == texts.length)
				return;
		}
		fail(page);
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void push(String json) throws Exception {
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", json.replace('\'', '"')), null);
		AppRunner.settle(300);
	}

	/** The user started a seed's install offer (app1 completes once installed, app2 asks a quiz). */
	private void installOfferedApp(String appId, String packageName) throws Exception {
		LadoooDbService.getDbService().insertOrUpdateOffer(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getAppMap().get(appId));
		PackageInfo installed = new PackageInfo();
		installed.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		// sent to the receiver's class: Robolectric's manifest filters keep no data scheme
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)).setClass(app, AppInstallerReceiver.class));
		AppRunner.settle(1500);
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

		push("{'id':'p1','header':'Bonus','alert':'Double points today','method':'alert','uri':'ladooo://history'}");
		assertEquals("Bonus", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("p1", LadoooContext.getInstance().getNotificationAlert().get(0).getId());
		assertEquals("[1]", badge.toString());

		shown().get(0).contentIntent.send();
		AppRunner.settle(300);
		assertEquals("com.welvivan.ladooo.activity.WalletHistoryFragmentActivity",
				shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName());
		shown().get(0).deleteIntent.send();
		awaitAt("/event", "push.dismissed", "push.received");
		new PushReceiver().onReceive(app, new Intent("com.mitazo.push.intent.DELETE")); // one without data
	}

	@Test
	public void eachKindOfPushIsShownOnceAndKeptOnce() throws Exception {
		signUp();
		push("{'id':'s1','alert':'Built by the SDK','method':'alert','source':'source'}");
		push("{'id':'q1','alert':'Quiet','method':'silent'}");
		push("{'id':'c1','alert':'Custom','method':'alert','type':'dialog','action':'com.welvivan.ladooo.CUSTOM_PUSH'}");

		assertEquals(2, shown().size());
		assertEquals(3, LadoooContext.getInstance().getNotificationAlert().size());
		assertEquals(3, LadoooContext.getInstance().getNotificationCount());
		assertEquals("c1", LadoooContext.getInstance().getNotificationModel().getId());
		assertEquals("com.welvivan.ladooo.activity.PushDialogActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void remindersArePostedOnceAtTheirHoursOnly() throws Exception {
		signUp();
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		// the reminder hours as Genie holds them: an hour to come, one past the hour it is valid for
		// and one 10 minutes ago (the calendar is lenient: "9:-5" is 8:55)
		HashMap<String, Map<String, Object>> config = new HashMap<String, Map<String, Object>>();
		config.put("timed_notification", Collections.<String, Object>singletonMap("timed_notification_dates",
				(hour + 1) + "~" + (hour - 2) + "~" + hour + ":" + (minute - 10)));
		GenieDb.getInstance().setAbModel(new AbModel(config));
		try {
			fire(TimedNotificationReceiver.class);
			fire(TimedNotificationReceiver.class);
		} finally {
			GenieDb.getInstance().setAbModel(null);
		}
		assertEquals(1, shown().size());
		assertEquals(app.getString(R.string.notification_title), shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(LadoooContext.getInstance().getNotificationAlert().get(0).getId().endsWith("~2"));
		awaitAt("/event", "app.usage");
	}

	@Test
	public void installCompletesTheOfferOrIsRetriedAndDailyDataUseIsSummedAndReported() throws Exception {
		MainActivity main = signUp();
		System.setProperty("ladooo.backend", "http://127.0.0.1:9"); // unreachable at the install
		installOfferedApp("app1", "com.example.game");
		assertFalse(LadoooDbService.getDbService().getSelectedAppByAppStoreId("com.example.game").isInstallUpdated());
		System.setProperty("ladooo.backend", url);
		LadoooUtils.getInstance().updateFailedApps(main); // the retry at the next start
		AppRunner.settle(1500);
		assertTrue(LadoooDbService.getDbService().getSelectedAppByAppStoreId("com.example.game").isInstallUpdated());
		ServiceUtils.getInstance().getCurrentDayAppMoments(app); // as the next start does
		AppRunner.settle(1000);
		long mb = 1024 * 1024;
		Traffic.bytes = 3 * mb; // the first reading only sets the mark
		fire(DataUsageReceiver.class);
		Traffic.bytes = 5 * mb;
		fire(DataUsageReceiver.class);
		Traffic.bytes = 1 * mb; // the counter restarted with the device
		fire(DataUsageReceiver.class);

		assertEquals(3.0, LadoooUtils.getInstance().getDataUsage(app, "com.example.game"), 0.01);
		awaitAt("/welvivan/offers/v3/user/moment/data?apiKey=USER", "\"app_id\":\"app1\"", "\"used_data\":3.0");
	}

	@Test
	public void opensOfAnOfferedAppAreClaimedByOneWatcher() throws Exception {
		signUp();
		installOfferedApp("app2", "com.example.news");
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.news")
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now - 500).build());
		// the job's alarm every 5 s, the watcher looking every 0.2 s
		HashMap<String, Object> usage = new HashMap<String, Object>();
		usage.put("app_usage_interval", "5000");
		usage.put("app_usage_thread_interval", "200");
		GenieDb.getInstance().setAbModel(new AbModel(new HashMap<String, Map<String, Object>>(Collections.singletonMap("app_usage_details", usage))));
		try {
			fire(AppUsageReceiver.class);
			fire(AppUsageReceiver.class);

			assertEquals(1, watchers());
			awaitAt("/welvivan/console/users/USER", "moment.app2.open");
			AppRunner.settle(5000); // past the next alarm: the run's watcher has ended
			assertEquals(0, watchers());
		} finally {
			GenieDb.getInstance().setAbModel(null);
		}
	}

	private static int watchers() {
		int watchers = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(AppUsageReceiver.class.getName()))
					watchers++;
		return watchers;
	}

	@Test
	public void userSegmentsFoundInTheSmsInboxAreSent() throws Exception {
		signUp();
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("address", "body"));
		inbox.setResults(new Object[][] {{"VM-BANK", "Rs 500 debited from your account"}, {"Mom", "Call me"}});
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
		fire(UserReceiver.class);
		awaitAt("/welvivan/console/users/USER", "\"segments\":[\"banking\"]");
	}

	@Test
	public void installReferrerKeepsTheShareCodeForTheReferralOnboarding() throws Exception {
		// before the first start; a parameter without a value must not lose the code after it
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_medium&lduser=LD1001%2F"));
		AppRunner.settle(1000);
		assertEquals("LD1001", LadoooContext.getInstance().getReferralShareCode());
		assertEquals("LD1001", LadoooContext.getInstance().getReferral().get("shareCode"));
		awaitAt("/event", "install.referrer");
	}

	@Test
	public void usageEventsScreensAndHandledExceptionsLeaveTheApp() throws Exception {
		StatsWrapper.logScreen(signUp(), "wall");
		StatsWrapper.logEvent(app, "offer.start", Collections.singletonMap("appId", "app1"));
		StatsWrapper.logException(new IllegalStateException("handled in the background"));
		awaitAt("/event", "offer.start");
		String hits = ((PulsaFreeApplication) app).getDefaultTracker().hits.toString();
		assertTrue(hits, hits.contains("&cd=wall") && hits.contains("offer.start"));
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (CrittercismStub.Upload upload : CrittercismStub.received)
				if (upload.batch.toString().contains("handled in the background"))
					return;
		fail("no crash report");
	}

	@Test
	public void jobsPauseOnLowBatteryAndResumeAfterIt() throws Exception {
		signUp();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(4, alarms.getScheduledAlarms().size());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		AppRunner.settle(100);
		assertEquals(0, alarms.getScheduledAlarms().size());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		AppRunner.settle(100);
		assertEquals(4, alarms.getScheduledAlarms().size());
	}
}
