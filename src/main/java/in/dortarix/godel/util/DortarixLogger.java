/*
 * Static wrappers over android.util.Log. d, i and jsError only log, while trackAndLogException
 * also builds an ExceptionTracker from the message and throwable and hands it to the GodelTracker
 * singleton.
 */
package in.dortarix.godel.util;

import android.util.Log;

import in.dortarix.godel.analytics.ExceptionTracker;
import in.dortarix.godel.analytics.GodelTracker;

/**
 * The browser's log; exceptions are also handed to GodelTracker.
 */
public class DortarixLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void jsError(String tag, String msg) {
        // Logged at error level with a fixed prefix, so script errors stand apart from native ones
        // in the log.
        Log.e(tag, "JS error: " + msg);
    }

    public static void trackAndLogException(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        GodelTracker.getInstance().trackException(new ExceptionTracker().setDescription(msg).setThrowable(throwable));
    }
}
