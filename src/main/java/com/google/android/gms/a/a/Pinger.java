/*
 * Sends a single GET to the URL and logs a warning when the status is outside 200–299 or the
 * request fails. Nothing is returned or retried, and an opened connection is disconnected in the
 * finally block.
 */
package com.google.android.gms.a.a;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pings a URL: one GET whose answer is only checked for success.
 */
final class Pinger {

    void ping(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request; the body is never read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w("Ping", "Ping of " + url + " answered " + status);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("Ping", "Ping of " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
