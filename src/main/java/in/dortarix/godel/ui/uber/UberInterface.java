/*
 * Exposes methods to JavaScript running in a web view, so page script can drive the fragment's
 * acsWebView and its uber object and can report analytics. Calls from JavascriptInterface arrive
 * on a WebView background thread, so every method that touches views or uber posts its work to the
 * main thread with runOnUiThread. The tracking methods build Event objects and pass them to the
 * GodelTracker singleton directly on the calling thread. The web view is captured once in the
 * constructor, so later calls target that instance even if the fragment later returns a different
 * one.
 */
package in.dortarix.godel.ui.uber;

import android.webkit.JavascriptInterface;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.godel.util.DortarixLogger;

import org.json.JSONObject;

import java.util.Date;

public class UberInterface {

    static final String LOG_TAG = UberInterface.class.getName();

    DortarixBrowserFragment browserFragment;
    DortarixWebView acsWebView;

    public UberInterface(DortarixBrowserFragment frag) {
        browserFragment = frag;
        // Held so that every bridge call loads into the same web view that existed at
        // construction.
        acsWebView = frag.getWebView();
    }

    @JavascriptInterface
    public void callAcsFunction(final String command) {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String commandToExecute = "javascript: " + command;
                acsWebView.loadUrl(commandToExecute);
            }
        });
    }

    @JavascriptInterface
    public void hideUber() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browserFragment.uber.setUberVisibility(false);
            }
        });
    }

    @JavascriptInterface
    public void destroyUber() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browserFragment.uber.destroyAllUberInstance();
            }
        });
    }

    @JavascriptInterface
    public void sendResponseToAcs(final String response) {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pass the response as a quoted JS string literal
                String commandToExecute = String.format("javascript:GK.resultFromUber(%s);",
                        JSONObject.quote(String.valueOf(response)));
                acsWebView.loadUrl(commandToExecute);
                browserFragment.uber.destroyAllUberInstance();
            }
        });
    }

    @JavascriptInterface
    public void loadUrlInAcsWebView(final String url) {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browserFragment.uber.setUberVisibility(false);
                acsWebView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void trackJsInfo(String action, String label) {
        Event event = new Event()
                .setCategory(Event.Category.UBER)
                .setAction(Event.Action.INFO)
                .setLabel(action)
                .setCategory(Event.Category.UBER)
                .setValue(label);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackJsError(String error) {
        DortarixLogger.jsError(LOG_TAG, error);
        GodelTracker.getInstance().trackJsError(new Date(), error);
    }

    @JavascriptInterface
    public void trackFallback(String reason) {
        DortarixLogger.d(LOG_TAG, "Backing off: " + reason);
        Event event = new Event()
                .setCategory(Event.Category.ACS)
                .setAction(Event.Action.FALLBACK)
                .setLabel("reason")
                .setCategory(Event.Category.UBER)
                .setValue(reason);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackUserError(String reason) {
        Event event = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO)
                .setLabel("user_errors")
                .setCategory(Event.Category.UBER)
                .setValue(reason);
        GodelTracker.getInstance().trackEvent(event);
        DortarixLogger.i(LOG_TAG, "User error: " + reason);
    }

    @JavascriptInterface
    public void trackDomCheckFailure(String message) {
        Event event = new Event()
                .setCategory(Event.Category.ACS)
                .setAction(Event.Action.CHECK)
                .setLabel("dom_check_failure")
                .setCategory(Event.Category.UBER)
                .setValue(message);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackJsOnPageLoad() {
        Event event = new Event()
                .setCategory(Event.Category.ACS)
                .setAction(Event.Action.INFO)
                .setLabel("js_page_load")
                .setCategory(Event.Category.UBER)
                .setValue(String.valueOf(new Date().getTime()));
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackEvent(String category, String action, String label, String value) {
        Event event = new Event()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCategory(Event.Category.UBER)
                .setValue(value);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void requestKeyboardShow() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browserFragment.uber.requestKeyboardShow();
            }
        });
    }

    @JavascriptInterface
    public void requestNumericKeyboardShow() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                browserFragment.uber.requestNumericKeyboardShow();
                DortarixLogger.d(LOG_TAG,"Requesting to show Numeric keyboard in uberInterface");
            }
        });
    }
    @JavascriptInterface
    public void requestPasswordKeyboardShow() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                browserFragment.uber.requestPasswordKeyboardShow();
                DortarixLogger.d(LOG_TAG, "Requesting to show Password keyboard in uberInterface");
            }
        });
    }

    @JavascriptInterface
    public void requestKeyboardHide() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browserFragment.uber.requestKeyboardHide();
            }
        });
    }

    @JavascriptInterface
    public void requestPhoneKeyboardShow() {
        browserFragment.getAttachedActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                browserFragment.uber.requestPhoneKeyboardShow();
                DortarixLogger.d(LOG_TAG, "Requesting to show Phone keyboard in uberInterface");
            }
        });
    }
}
