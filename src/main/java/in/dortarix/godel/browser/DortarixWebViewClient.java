package in.dortarix.godel.browser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;

/**
 * Client of the payment web view that joins the bank's pages to the browser's OTP screens: a page
 * with an OTP box brings up the OTP screen and gets the approved OTP typed in and submitted, and
 * an "sms:" link brings up the screen that sends that SMS.
 */
public class DortarixWebViewClient extends WebViewClient {

    static final String LOG_TAG = DortarixWebViewClient.class.getName();

    /** JavaScript giving the page's OTP box (an input named, labelled or hinted as one), or null. */
    static final String OTP_FIELD = "(function(){var s=document.querySelectorAll('input');"
            + "for(var i=0;i<s.length;i++){var e=s[i],n=(e.name+' '+e.id+' '+e.placeholder).toLowerCase();"
            + "if(e.type!='hidden'&&/otp|one.?time|passcode/.test(n))return e;}return null;})()";

    private final WebView webView;
    private final DortarixBrowserFragment browserFragment;

    public DortarixWebViewClient(WebView view, DortarixBrowserFragment browserFragment) {
        this.webView = view;
        this.browserFragment = browserFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("sms:")) {
            return false;
        }
        // sms:NUMBER?body=TEXT
        String[] parts = Uri.parse(url).getEncodedSchemeSpecificPart().split("\\?", 2);
        String message = null;
        if (parts.length > 1) {
            for (String parameter : parts[1].split("&")) {
                if (parameter.startsWith("body=")) {
                    message = Uri.decode(parameter.substring(5));
                }
            }
        }
        browserFragment.showSendSmsFragment(Uri.decode(parts[0]), message);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(OTP_FIELD + "!=null", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String hasOtpField) {
                if ("true".equals(hasOtpField)) {
                    browserFragment.showManualOtpFragment();
                } else {
                    browserFragment.hideOtpFragment();
                }
            }
        });
    }

    public void fragmentInitialized(String fragmentSimpleName) {
        DortarixLogger.d(LOG_TAG, "Showing " + fragmentSimpleName);
        GodelTracker.getInstance().trackEvent(new Event().setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO).setLabel("fragment_initialized").setValue(fragmentSimpleName));
    }

    /** Types the OTP into the page's OTP box and submits its form. */
    public void clickApproveOTP(String otp) {
        webView.loadUrl("javascript:(function(e){if(!e)return;e.value=" + JSONObject.quote(otp) + ";"
                + "var f=e.form,b=f&&f.querySelector('[type=submit]');if(b)b.click();else if(f)f.submit();})("
                + OTP_FIELD + ");");
    }
}
