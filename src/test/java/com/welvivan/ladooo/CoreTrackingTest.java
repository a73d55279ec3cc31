/*
 * Checks work that runs outside any screen. LadoooUtils.verifyAppUsage reads the usage stats of an
 * installed offer app and stores its open only once. StatsWrapper posts an event to the /event
 * endpoint, and the widget image upload and the lab config call reach their backend paths. Each
 * network test starts its own loopback HttpServer on a free port and points the ladooo.backend
 * system property at it. Its finally block stops the server and clears the property, so no later
 * test talks to a closed port.
 */
package com.welvivan.ladooo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.welvivan.ladooo.db.LadoooAppDBModel;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.db.LadoooSQLHelper;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.ConfigMessage;
import com.welvivan.service.LookupService;
import com.welvivan.model.AppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Background tracking of started offers, and usage events leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class CoreTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offerAppOpensAreCountedAndReportedOnce() {
        // The offer's appStoreId names this package, which the shadow package manager now reports
        // as installed.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        AppMessage offer = new Gson().fromJson("{'id':'g1','appId':'g1','adType':'app','appStoreId':'com.example.game'}", AppMessage.class);
        // The offer goes into the database with its install flag already set, before usage is
        // checked.
        offer.setInstallUpdated(true);
        LadoooDbService.getDbService().insertOrUpdateOffer(offer);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Allows the usage-stats app op for this app's uid and package, which the platform
        // requires before UsageStatsManager returns stats.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // One daily record for the game, covering the last second and last used 500 ms ago.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.game").setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now - 500).build());

        // Running the check twice shows that the same use is not counted again: the opened count
        // stays at 1.
        LadoooUtils.getInstance().verifyAppUsage(app);
        LadoooUtils.getInstance().verifyAppUsage(app);

        LadoooAppDBModel stored = new LadoooSQLHelper(app).getDataOfferById("g1");
        assertEquals(Integer.valueOf(1), stored.getOpenedCount());
        // The open flag is stored as the text 1, and the last-opened time is the record's
        // lastTimeUsed, now - 500 in milliseconds, also stored as text.
        assertEquals("1", stored.getOpenUpdated());
        assertEquals(String.valueOf(now - 500), stored.getLastOpenedTime());
        // another app under the same offer id can't be stored, and the helper says so
        stored.setAppStoreId("com.example.other");
        // saveOffer must throw on the failed insert; if it returned quietly, fail() would end the
        // test.
        try {
            new LadoooSQLHelper(app).saveOffer(stored);
            fail("a failed insert was reported as stored");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void usageEventsArePostedToTheEventService() throws Exception {
        // ArrayBlockingQueue.add throws once ten bodies are waiting, which bounds what the handler
        // can collect.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(10);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Reads the whole request body before replying, then answers 200 with a small success JSON
        // of known length.
        server.createContext("/event", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] ok = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        System.setProperty("ladooo.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            StatsWrapper.logEvent(app, "offer.start", Collections.singletonMap("appId", "g1"));
            shadowOf(Looper.getMainLooper()).idle();
            // The body is taken with a 10 s poll, so a post sent later from another thread still
            // gets through.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            // The JSON body must hold both the event name and the appId from the parameters map.
            assertTrue(body, body.contains("\"name\":\"offer.start\"") && body.contains("\"appId\":\"g1\""));
            assertTrue(PulsaFreeUtils.writeJsonToMap(app).containsKey("events")); // the bundled event levels
        } finally {
            server.stop(0);
            System.clearProperty("ladooo.backend");
        }
    }

    @Test
    public void offerImageUploadAndLabConfigReachTheBackend() throws Exception {
        final BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single catch-all context records each request's path and Content-Type and answers
        // every path with a userId body.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] ok = "{\"userId\":\"u1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        String backend = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ladooo.backend", backend);
        try {
            // An empty temporary file is enough, since only the request line is checked.
            // startsWith leaves room for the boundary parameter that follows multipart/form-data.
            ServiceUtils.getInstance().uploadImage(app, File.createTempFile("offer", ".png").getPath(), "up1");
            String upload = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(upload, upload != null && upload.startsWith("/welvivan/offers/v3/user/widget/offer/up1/upload multipart/form-data"));
            // The lab config call goes through a RestAdapter built on the same endpoint, with
            // CCallback wrapping a callback that ignores the outcome; only the request path is
            // checked.
            new RestAdapter.Builder().setEndpoint(backend).build().create(LookupService.class)
                    .getLabConfig("u1", new CCallback<ConfigMessage>(new Callback<ConfigMessage>() {
                        @Override public void success(ConfigMessage config, Response response) {}
                        @Override public void failure(RetrofitError error) {}
                    }));
            // Requests leave the queue in arrival order, so the upload was taken first and this
            // poll gets the config request.
            String config = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(config, config != null && config.startsWith("/lab/u1/config"));
        } finally {
            server.stop(0);
            System.clearProperty("ladooo.backend");
        }
    }
}
