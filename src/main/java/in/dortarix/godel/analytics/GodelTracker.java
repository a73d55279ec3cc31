package in.dortarix.godel.analytics;

import android.util.Log;

import java.util.Date;

/**
 * The browser's analytics: events, JavaScript errors, exceptions and payment results are recorded
 * in the log under the tag "GodelTracker".
 */
public class GodelTracker {

    public enum PaymentStatus { SUCCESS, CANCELLED }

    static final String LOG_TAG = "GodelTracker";
    private static GodelTracker instance;

    public static synchronized GodelTracker getInstance() {
        if (instance == null) {
            instance = new GodelTracker();
        }
        return instance;
    }

    public void trackEvent(Event event) {
        Log.i(LOG_TAG, "event " + event);
    }

    public void trackInfo(String info) {
        Log.i(LOG_TAG, "info " + info);
    }

    public void trackJsError(Date at, String error) {
        Log.w(LOG_TAG, "js_error at " + at.getTime() + ": " + error);
    }

    public void trackException(ExceptionTracker exception) {
        Log.w(LOG_TAG, "exception at " + exception.getTimeStamp().getTime() + ": "
                + exception.getDescription(), exception.getThrowable());
    }

    public void trackPaymentStatus(String transactionId, PaymentStatus status) {
        Log.i(LOG_TAG, "payment " + transactionId + " " + status);
    }
}
