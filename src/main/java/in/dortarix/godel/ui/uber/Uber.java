/*
 * Hosts a JavaScript-enabled web view inside the given layer and exposes UberInterface to its
 * pages as "Uber". Each keyboard request stores an input type on the UberWebView, focuses it and
 * restarts input, so the input method asks for a new connection and onCreateInputConnection stamps
 * that type into the EditorInfo. Hiding the keyboard is passed on to the browser fragment instead.
 * After destroyAllUberInstance the web view is gone and later show requests do nothing, while
 * setUberVisibility still toggles the layer.
 */
package in.dortarix.godel.ui.uber;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import in.dortarix.godel.ui.DortarixBrowserFragment;

/**
 * The "uber" layer over the bank page: a web view for the browser's helper pages, whose
 * JavaScript reaches the browser as "Uber" (UberInterface) and asks for the keyboard it needs.
 */
public class Uber {

    private final DortarixBrowserFragment browserFragment;
    private final ViewGroup layer;
    /**
     * Null once destroyAllUberInstance has run, which is why showKeyboard checks it before
     * touching it.
     */
    private UberWebView uberWebView;

    public Uber(DortarixBrowserFragment browserFragment, ViewGroup layer) {
        this.browserFragment = browserFragment;
        this.layer = layer;
        uberWebView = new UberWebView(layer.getContext());
        uberWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the page's calls to the "Uber" object to run, and the
        // interface holds the fragment so those calls can reach the browser.
        uberWebView.addJavascriptInterface(new UberInterface(browserFragment), "Uber");
        layer.addView(uberWebView);
    }

    public void setUberVisibility(boolean visible) {
        layer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroyAllUberInstance() {
        // The layer is hidden first, then the view is taken out of it before destroy so the layer
        // never holds a destroyed view; clearing the field makes a second call a no-op.
        setUberVisibility(false);
        if (uberWebView != null) {
            layer.removeView(uberWebView);
            uberWebView.destroy();
            uberWebView = null;
        }
    }

    public void requestKeyboardShow() {
        showKeyboard(InputType.TYPE_CLASS_TEXT);
    }

    public void requestNumericKeyboardShow() {
        showKeyboard(InputType.TYPE_CLASS_NUMBER);
    }

    public void requestPasswordKeyboardShow() {
        showKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void requestPhoneKeyboardShow() {
        showKeyboard(InputType.TYPE_CLASS_PHONE);
    }

    public void requestKeyboardHide() {
        browserFragment.requestKeyboardHide();
    }

    private void showKeyboard(int inputType) {
        if (uberWebView == null) {
            return;
        }
        // Set before restartInput so the next EditorInfo carries it; for example,
        // requestNumericKeyboardShow stores TYPE_CLASS_NUMBER and the keyboard opens in its number
        // layout.
        uberWebView.inputType = inputType;
        uberWebView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) layer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // restartInput makes the input method drop the current connection and call
        // onCreateInputConnection again, so a keyboard already bound picks up the new type.
        inputMethodManager.restartInput(uberWebView);
        inputMethodManager.showSoftInput(uberWebView, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A web view whose keyboard is the kind last asked for. */
    static class UberWebView extends WebView {

        int inputType = InputType.TYPE_CLASS_TEXT;

        UberWebView(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            // Written after the super call so this type replaces whatever WebView put into
            // outAttrs.
            outAttrs.inputType = inputType;
            return connection;
        }
    }
}
