package in.dortarix.godel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dortarix.godel.browser.DortarixWebViewClient;

/**
 * The web view of the payment pages; it keeps the Dortarix client that was last set on it, which
 * the OTP screens hand the approved OTP to.
 */
public class DortarixWebView extends WebView {

    private DortarixWebViewClient dortarixWebViewClient;

    public DortarixWebView(Context context) {
        super(context);
    }

    public DortarixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        if (client instanceof DortarixWebViewClient) {
            dortarixWebViewClient = (DortarixWebViewClient) client;
        }
    }

    DortarixWebViewClient getDortarixWebViewClient() {
        return dortarixWebViewClient;
    }
}
