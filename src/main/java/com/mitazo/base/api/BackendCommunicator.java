/*
 * Each public call queues one task on a single daemon thread, so calls run in submission order,
 * never concurrently, and the caller returns at once. Every task goes through post, which builds a
 * signed JSON body from the keys and user id held in GenieDb, sends it, and parses a JSON reply.
 * Any exception is caught in run and only logged, which ends that task without a retry. post reads
 * the user id when it sends, so calls queued after init carry the id that init stored.
 */
package com.mitazo.base.api;

import com.mitazo.GenieConstants;
import com.mitazo.ab.AbModel;
import com.mitazo.base.db.GenieDb;
import com.mitazo.base.device.Device;
import com.mitazo.base.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the Genie backend, one call after another on its own thread, so callers on the main
 * thread never wait. Every call is signed: signature = hex HMAC-SHA256 of apiKey + salt under the
 * secret key. The backend's address is the system property "genie.backend".
 */
public class BackendCommunicator implements GenieConstants {

    private static final String GENIE_VERSION_NAME = "1.0";
    private static final int GENIE_VERSION_CODE = 1;

    private static BackendCommunicator instance;

    private final GenieDb genieDb = GenieDb.getInstance();
    /**
     * One thread keeps backend calls in order. Daemon threads don't keep the JVM alive at exit, so
     * calls still queued then may never run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "genie-backend");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized BackendCommunicator getInstance() {
        if (instance == null) {
            instance = new BackendCommunicator();
        }
        return instance;
    }

    public GenieDb getGenieDb() {
        return genieDb;
    }

    /**
     * Registers the device, which makes the user valid, then fetches the A/B config and sends the
     * meta and events that were queued meanwhile.
     */
    public void init(final Device device) {
        run("init", new Call() {
            @Override
            public void call() throws Exception {
                Map fields = new HashMap();
                fields.put("advertisingId", device.getAdvertisingId());
                fields.put("androidId", device.getAndroidId());
                fields.put("carrier", device.getCarrier());
                fields.put("latitude", device.getLatitude());
                fields.put("longitude", device.getLongitude());
                fields.put("address", device.getAddressLine1());
                fields.put("city", device.getCity());
                fields.put("state", device.getState());
                fields.put("countryCode", device.getCountryCode());
                // The registration reply must hold the user id. If it doesn't, getString throws,
                // the rest of init is skipped, and the stored queues stay filled for a later init.
                genieDb.setUserId(post("devices", fields).getString(USER_ID));
                fetchABConfig();
                // Each take empties the stored queue before sending, so if a post fails partway
                // the task ends and the remaining taken items are not put back.
                for (Map meta : genieDb.takeDataQueue()) post("meta", meta);
                for (Map event : genieDb.takeEventQueue()) post("events", event);
            }
        });
    }

    public void getABConfig() {
        run("A/B config", new Call() {
            @Override
            public void call() throws Exception {
                fetchABConfig();
            }
        });
    }

    public void updateUserMeta(final Map userMeta) {
        run("user meta", new Call() {
            @Override
            public void call() throws Exception {
                post("meta", userMeta);
            }
        });
    }

    public void trackEvent(final Map event) {
        run("event", new Call() {
            @Override
            public void call() throws Exception {
                post("events", event);
            }
        });
    }

    /** Stores the config as an AbModel: experiment key to {parameter: value as String}. */
    private void fetchABConfig() throws Exception {
        // With no data, post sends only the signed envelope. The reply must have an "experiments"
        // object, or getJSONObject throws and the previously stored config is kept.
        JSONObject experiments = post("config", null).getJSONObject("experiments");
        HashMap<String, Map<String, Object>> attributes = new HashMap<>();
        for (Iterator<String> keys = experiments.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject params = experiments.getJSONObject(key);
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> names = params.keys(); names.hasNext(); ) {
                String name = names.next();
                values.put(name, params.getString(name));
            }
            attributes.put(key, values);
        }
        genieDb.setAbModel(new AbModel(attributes));
    }

    private JSONObject post(String path, Map data) throws Exception {
        String apiKey = genieDb.getApiKey();
        // A fresh random salt per call makes each signature differ even for the same key; for
        // example, two calls sign apiKey+salt1 and apiKey+salt2.
        String salt = UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        body.put(APIKEY, apiKey);
        body.put(SALT, salt);
        body.put(SIGNATURE, sign(apiKey + salt, genieDb.getSecretKey()));
        body.put(USER_ID, genieDb.getUserId());
        body.put(GENIEVERSIONNAME, GENIE_VERSION_NAME);
        body.put(GENIEVERSIONCODE, GENIE_VERSION_CODE);
        // A null data, as fetchABConfig passes, leaves the data field out of the body.
        if (data != null) body.put("data", new JSONObject(data));

        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any status other than 200 throws, so run logs the call as failed; a 201 or 204 also
            // counts as a failure.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException(path + " answered " + code);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            // The reply must be a single JSON object; an empty or non-object body throws
            // JSONException.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static String sign(String text, String secretKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // A null secret key throws here, so every call fails until GenieDb holds a secret key.
        mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // %02x gives two lowercase hex digits per byte, keeping leading zeros, so the 32-byte HMAC
        // becomes 64 characters.
        for (byte b : mac.doFinal(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String getBaseUrl() {
        // The path is appended directly, so the property's value must end in a slash for "config"
        // to become its own path segment.
        return System.getProperty("genie.backend", "http://127.0.0.1:8080/genie/");
    }

    private void run(final String what, final Call call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.call();
                } catch (Exception e) {
                    // Only Exception is caught, so an Error escapes and kills the worker thread.
                    // The single-thread executor then starts a new thread for later tasks.
                    Util.setLog("Genie " + what + " failed: " + e);
                }
            }
        });
    }

    private interface Call {
        void call() throws Exception;
    }
}
