package com.welvivan.ladooo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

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
		protected static long getUidRxBytes(int uid) {
			return bytes;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private String url;

	@Before
	public void freshInstall() throws Exception {
		url = AppRunner.startStandIns();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b4c5d6e7f8091a2b");
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
	}

	/** The first start, from the launcher: signs up; the services it asks for start. */
	private void signUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		AppRunner.settle(1000);
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
			if (service.getComponent().getClassName().equals(BackgroundService.class.getName()))
				Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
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

	private String http(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String kept() throws Exception {
		return http("GET", "/welvivan/console/users/" + DeviceUtils.getIdentifier(app), null);
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void push(String json) throws Exception {
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", json.replace('\'', '"')), null);
		AppRunner.settle(300);
	}

	/** The user started the install offer of the seed's app1 and its app was installed. */
	private void installOfferedApp() throws Exception {
		LadoooDbService.getDbService().insertOrUpdateOffer(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getAppMap().get("app1"));
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(game);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")).setClass(app, AppInstallerReceiver.class));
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
		AppRunner.settle(1500);
		String events = http("GET", "/event", null);
		assertTrue(events, events.contains("push.dismissed") && events.contains("push.received"));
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
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		// an hour to come, one past its hour of validity, one 10 minutes ago (the calendar is lenient)
		String hours = (hour + 1) + "~" + (hour - 2) + "~" + hour + ":" + (minute - 10);
		http("POST", "/genie/apps", "{'apiKey':'ladooo-android','secretKey':'ladooo-android-secret','experiments':"
				.replace('\'', '"') + "{\"timed_notification\":[{\"timed_notification_dates\":\"" + hours + "\"}]}}");
		signUp();
		signUp(); // a later start gets the A/B values
		System.out.println("DBG hours " + hours + " genie " + com.mitazo.Genie.getInstance().getList("timed_notification", "timed_notification_dates", null) + " valid " + com.mitazo.base.db.GenieDb.getInstance().isValidUser());
		fire(TimedNotificationReceiver.class);
		fire(TimedNotificationReceiver.class);

		assertEquals(1, shown().size());
		assertEquals(app.getString(R.string.notification_title), shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(LadoooContext.getInstance().getNotificationAlert().get(0).getId().endsWith("~2"));
		assertTrue(http("GET", "/event", null).contains("app.usage"));
	}

	@Test
	public void installOfAnOfferedAppCompletesTheOffer() throws Exception {
		signUp();
		installOfferedApp();
		assertTrue(LadoooDbService.getDbService().getSelectedAppByAppStoreId("com.example.game").isInstallUpdated());
		String moments = http("GET", "/welvivan/offers/v3/user/moment/data?apiKey=" + DeviceUtils.getIdentifier(app), null);
		assertTrue(moments, moments.contains("\"app_id\":\"app1\""));
	}

	@Test
	public void dataUseIsSummedOverCounterReadingsAndReportedForTheDailyMoment() throws Exception {
		signUp();
		installOfferedApp();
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
		String moments = http("GET", "/welvivan/offers/v3/user/moment/data?apiKey=" + DeviceUtils.getIdentifier(app), null);
		assertTrue(moments, moments.contains("\"used_data\":3.0"));
	}

	@Test
	public void opensOfAnOfferedAppAreClaimedByOneWatcher() throws Exception {
		signUp();
		installOfferedApp();
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now - 500).build());
		System.out.println("DBG perm " + LadoooUtils.getInstance().hasAppUsagePermission(app) + " installed " + LadoooDbService.getDbService().getInstalledApps().keySet());
		fire(AppUsageReceiver.class);
		fire(AppUsageReceiver.class);
		System.out.println("DBG kept " + kept());

		int watchers = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(AppUsageReceiver.class.getName()))
					watchers++;
		assertEquals(1, watchers);
		assertTrue(kept().contains("moment.app1.open"));
	}

	@Test
	public void userSegmentsFoundInTheSmsInboxAreSent() throws Exception {
		signUp();
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(java.util.Arrays.asList("address", "body"));
		inbox.setResults(new Object[][] {{"VM-BANK", "Rs 500 debited from your account"}, {"Mom", "Call me"}});
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
		System.out.println("DBG rules " + PulsaFreeUtils.loadUserDataModel());
		fire(UserReceiver.class);
		assertTrue(kept(), kept().contains("\"segments\":[\"banking\"]"));
	}

	@Test
	public void installReferrerKeepsTheShareCodeForTheReferralOnboarding() throws Exception {
		// before the first start; a parameter without a value must not lose the code after it
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_medium&lduser=LD1001%2F"));
		AppRunner.settle(1000);
		assertEquals("LD1001", LadoooContext.getInstance().getReferralShareCode());
		assertEquals("LD1001", LadoooContext.getInstance().getReferral().get("shareCode"));
		assertTrue(http("GET", "/event", null).contains("install.referrer"));
	}

	@Test
	public void usageEventsScreensAndHandledExceptionsLeaveTheApp() throws Exception {
		signUp();
		StatsWrapper.logEvent(app, "offer.start", Collections.singletonMap("appId", "app1"));
		StatsWrapper.logException(new IllegalStateException("handled in the background"));
		AppRunner.settle(1500);
		assertTrue(http("GET", "/event", null).contains("offer.start"));
		assertTrue(((PulsaFreeApplication) app).getDefaultTracker().hits.toString().contains("offer.start"));
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (CrittercismStub.Upload upload : CrittercismStub.received)
				if (upload.batch.toString().contains("handled in the background"))
					return;
		fail("no crash report");
	}
}
