/*
 * Drives the Genie SDK end to end under Robolectric against a local stub backend, named through
 * the genie.backend property. setUp clears the SDK's singletons and locale cache, starts the
 * server and registers app key1 with one home experiment through the stub's apps path. Tests then
 * read A/B values, the user record the stub stores and the notifications GenieReceiver builds.
 * Since the SDK works in the background, the helpers poll the stub over HTTP; tearDown stops the
 * server and clears the singletons again.
 */
package com.mitazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitazo.base.api.BackendCommunicator;
import com.mitazo.base.db.GenieDb;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.notif.GenieReceiver;
import com.mitazo.notif.NotifModule;
import com.mitazo.notif.gcm.GCMOldRegistration;
import com.mitazo.notif.gcm.RegistrationIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GenieTest {

    /**
     * The GCM receive action; pushes are simulated as ordered broadcasts with this action and a
     * "data" extra.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private HttpServer server;
    private String backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        // Removes this package's locale cache file, so each test starts without one.
        new File(String.format(GenieConstants.LOCALE_CACHE_PATH, app.getPackageName())).delete();
        server = StubServer.start(0);
        backend = "http://127.0.0.1:" + server.getAddress().getPort() + "/genie/";
        System.setProperty("genie.backend", backend);
        // Registers the app on the stub under the same key and secret later passed to init; title
        // and menu become the values of the home experiment.
        console("apps", "{apiKey:'key1', secretKey:'secret1', experiments:{home:[{title:'From server', menu:'true'}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        System.clearProperty("genie.backend");
        reset();
    }

    @Test
    public void initRegistersFetchesAbValuesAndFlushesQueuedData() throws Exception {
        final Genie genie = Genie.getInstance();
        // Before init the default comes back, and the profile update and event made here, before
        // init, must be queued and sent once registration is done.
        assertEquals("default", genie.getStringValue("home", "title", "default"));
        genie.updateUserProfile(Collections.singletonMap("locale", "en"));
        genie.trackEvent("signed_up");

        genie.init(app, "key1", "secret1");

        // Values arrive asynchronously, so the test waits until the fetched title replaces the
        // default.
        await(() -> "From server".equals(genie.getStringValue("home", "title", "default")));
        assertTrue(genie.getBooleanValue("home", "menu", false));
        // Waits until the stored user holds exactly one event, then uses that record for the
        // checks below.
        JsonObject user = await(() -> {
            JsonObject u = user();
            return u.getAsJsonArray("events").size() == 1 ? u : null;
        });
        assertEquals("en", user.getAsJsonObject("meta").get("locale").getAsString());
        assertEquals("signed_up", user.getAsJsonArray("events").get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void mainActivityStartFetchesTheNewConfig() throws Exception {
        final Genie genie = register();
        // The config changes on the stub only after registration, so only a new fetch can show
        // "Changed".
        console("apps", "{apiKey:'key1', secretKey:'secret1', experiments:{home:[{title:'Changed'}]}}");

        // The main activity's start, given by its simple name, is what should trigger the refetch.
        genie.onActivityStart(app, mainActivitySimpleName());

        await(() -> "Changed".equals(genie.getStringValue("home", "title", "default")));
    }

    @Test
    public void registrationServiceSendsTheTokenToTheBackend() throws Exception {
        register();
        Intent started;
        // init may start other services first, so they are skipped until the registration
        // service's intent comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()));

        // Runs the intent service synchronously in the test, with the intent that init queued.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

        // Reads the instance-ID token for the SDK's sender ID and the GCM scope, to compare with
        // what the backend stored.
        final String token = InstanceID.getInstance(app).getToken(GenieConstants.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        await(() -> user().getAsJsonObject("meta").has("gcmId")
                && token.equals(user().getAsJsonObject("meta").get("gcmId").getAsString()));
        // The token must also be kept locally, where GCMOldRegistration reads it.
        assertEquals(token, new GCMOldRegistration().getToken(app));
    }

    @Test
    public void pushedAlertBuildsANotification() {
        // A full alert payload, which should give one notification whose title and text come from
        // title and alert.
        push("{id:'7', method:'alert', source:'source', title:'Bonus', alert:'You earned 5'}");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Bonus", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You earned 5", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutTitleShowsTheAppNameAndOneWithoutMethodNothing() {
        // Without a title the notification falls back to the app's display name; without a method
        // none is built, so the two pushes give one notification.
        push("{method:'alert', source:'source', alert:'Hi'}");
        push("{source:'source', title:'No method', alert:'Hi'}");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(DeviceInfo.getDisplayName(app), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Every broadcast sent must be one of the pushes made here, so handling a push sends no
        // broadcast of another action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(RECEIVE, sent.getAction());
        }
    }

    private Genie register() throws Exception {
        Genie genie = Genie.getInstance();
        genie.init(app, "key1", "secret1");
        // Registration counts as done once the local database holds a valid user; waiting on it
        // keeps the tests from racing init.
        await(() -> GenieDb.getInstance().isValidUser());
        return genie;
    }

    private String mainActivitySimpleName() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Uses the launcher activity's simple name when the package has one; the regex strips
        // everything up to the last dot.
        if (launch != null) return launch.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Otherwise a launcher activity is added through the package manager's shadow, so a main
        // activity exists under the name returned.
        ComponentName main = new ComponentName(app, "com.welvivan.ladooo.GenieMainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return "GenieMainActivity";
    }

    private void push(String data) {
        GenieReceiver receiver = new GenieReceiver();
        // Registered for this push only and unregistered after it, so receivers don't pile up;
        // newer platform levels require the exported flag when registering at runtime.
        app.registerReceiver(receiver, new IntentFilter(RECEIVE), Context.RECEIVER_EXPORTED);
        // Idling the main looper delivers the broadcast before the receiver is unregistered.
        app.sendOrderedBroadcast(new Intent(RECEIVE).putExtra("data", data), null);
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(receiver);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private JsonObject user() throws Exception {
        // Reads the user record the stub keeps under the id stored in GenieDb.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend + "users/" + GenieDb.getInstance().getUserId()).openConnection();
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void console(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Parsing and re-serializing turns the lenient, single-quoted JSON into strict JSON
            // before sending.
            out.write(JsonParser.parseString(json).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** Waits up to 10 s for the condition to give true or a non-null value. */
    private static <T> T await(Callable<T> condition) throws Exception {
        // A 10 s deadline checked every 20 ms; for example, a condition that stays false for 15 s
        // fails on the assert inside the loop after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        for (T value; ; Thread.sleep(20)) {
            value = condition.call();
            // Any non-null value other than Boolean.FALSE ends the wait, so one helper serves both
            // boolean checks and lookups that give null until ready.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The SDK's singletons live across tests in one sandbox: start each test afresh. */
    private static void reset() throws Exception {
        // Clears each class's static "instance" field by reflection, so the next getInstance
        // builds a new object.
        for (Class<?> type : new Class<?>[]{Genie.class, NotifModule.class, BackendCommunicator.class, GenieDb.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
