/*
 * Shows a referral onboarding web page in a full-screen WebView and links that page to native app
 * screens. onCreate builds a signed URL from the backend base, the user's referral share code, the
 * device identifier and a time-based salt. It also records the backend host, so MyWebViewClient
 * keeps https links on that host inside the WebView and sends every other link to the external
 * browser. A broadcast receiver registered in onResume stores incoming OTP codes in the otp field,
 * and the page reads that value back through sendOTP on the AndroidFunction bridge.
 */
package com.welvivan.ladooo.orient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeedbackFragmentActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.MainFragmentActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.mitazo.Genie;

public class ReferralOnBoardingActivity extends MainFragmentActivity {

    private WebView mWebView;
    private BroadcastReceiver mIntentReceiver;
    /**
     * Last OTP delivered by the SMS broadcast; it stays null until one arrives, and sendOTP hands
     * it to the page as is.
     */
    private String otp;
    /**
     * Host of the backend URL, set in onCreate before the first load; while it is null, isAppUrl
     * treats every link as external.
     */
    private String mBaseHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_webview_loader);

        try {

            Toolbar toolbar = getCToolBar(this);
            if (toolbar != null) {
                // The toolbar is hidden so the web page fills the whole layout.
                toolbar.setVisibility(View.GONE);
            }

            mWebView = (WebView) findViewById(R.id.webView);
            mWebView.setWebViewClient(new MyWebViewClient());

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            // Remote debugging of the page is turned on only for debuggable builds, and only on
            // KitKat or later, where this static method exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webSettings.setLoadWithOverviewMode(true);
            final JavaScriptInterface myJavaScriptInterface
                    = new JavaScriptInterface(this);
            // Page scripts reach the annotated methods of JavaScriptInterface through this name,
            // so it must match the name the page calls.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");


            String baseUrl = PulsaFreeConstants.backendUrl();
            // The host is taken before the referral path and query are appended, so isAppUrl
            // compares links against the bare backend host.
            mBaseHost = Uri.parse(baseUrl).getHost();

            // The path format is looked up by key, with the v3 refer_onboarding path as the
            // default; %s receives the share code, so code AB12 gives
            // /rewardsapp/offers/v3/refer_onboarding/AB12.
            baseUrl += String.format(Genie.getInstance().getStringValue("referral_onboarding", "referral_url",
                    "/rewardsapp/offers/v3/refer_onboarding/%s"), LadoooContext.getInstance().getReferralShareCode());


            // The same salt string feeds getSecretKey and is also sent as the salt parameter, so
            // the signature and the salt in the URL come from one value.
            String salt = String.valueOf(System.currentTimeMillis());
            String format = "%s%sapiKey=%s&signature=%s&salt=%s";
            // The separator depends on whether the URL already has a query: a plain path gets
            // "?apiKey=...", and one that already contains "?" gets "&apiKey=...".
            baseUrl = String.format(format, baseUrl,
                    baseUrl.contains("?") ? "&" : "?",
                    DeviceUtils.getIdentifier(this), PulsaFreeUtils.getSecretKey(this, salt), salt);
            mWebView.loadUrl(baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
            NavigationController.openAppScreen(this, "ladooo://offer");
            ReferralOnBoardingActivity.this.finish();
        }
    }


    public String getOtp() {
        return otp;
    }

    private boolean isAppUrl(String url) {
        // A null url, or a host that was never recorded, counts as external.
        if (url == null || mBaseHost == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only https links on the backend host match, compared without regard to case; http on the
        // same host, or https on another host, returns false.
        return "https".equalsIgnoreCase(uri.getScheme()) && mBaseHost.equalsIgnoreCase(uri.getHost());
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter("SmsMessage.intent.MAIN");
        // A receiver left over from an earlier resume is removed first, so at most one receiver is
        // registered at a time.
        if (mIntentReceiver != null) {
            unregisterReceiver(mIntentReceiver);
        }
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String otpCode = intent.getStringExtra("otp_code");
                // Broadcasts without an otp_code extra leave the stored OTP unchanged.
                if (otpCode != null) {
                    setOtp(otpCode);
                }
            }
        };
        registerReceiver(mIntentReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if onResume has run at least once.
        if( mIntentReceiver != null )
            unregisterReceiver(mIntentReceiver);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is consumed by returning true: backend links are reloaded in this
            // WebView, and all others leave the app.
            if (isAppUrl(url)) {
                view.loadUrl(url);
            } else {
                NavigationController.loadExternalBrowser(ReferralOnBoardingActivity.this, url);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // When the device is offline, an error dialog is shown and the screen stays; any other
            // load error marks login as unverified and replaces this screen with home, passing
            // verified=false.
            if (!PulsaFreeUtils.isNetworkAvailable(ReferralOnBoardingActivity.this)) {
                DialogFactory.getInstance().showErrorDialog(ReferralOnBoardingActivity.this, getString(R.string.http_network_cancel_err));
            } else {
                LadoooContext.getInstance().setLoginVerified(false);
                Intent intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
                intent.putExtra("verified", false);
                finish();
                startActivity(intent);
            }
        }

    }


    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void goToOfferWall(final boolean unblocked) {
            // The flag from the page is stored as the login-verified state and also passed to the
            // home screen as the "verified" extra.
            LadoooContext.getInstance().setLoginVerified(unblocked);
            Intent intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
            intent.putExtra("verified", unblocked);
            LadoooContext.getInstance().setLoginVerified(unblocked);
            finish();
            startActivity(intent);
        }

        @JavascriptInterface
        public void contactSupport() {
            try {
                // If opening the feedback URI throws, the feedback activity is started directly
                // and this screen is finished.
                NavigationController.openUriScreen(ReferralOnBoardingActivity.this, "ladooo://feedback");
            } catch (Exception e) {
                Intent intent = new Intent(getApplicationContext(), FeedbackFragmentActivity.class);
                finish();
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void loadExternalBrowser(String url) {
            NavigationController.loadExternalBrowser(ReferralOnBoardingActivity.this, url);
        }

        @JavascriptInterface
        public String sendOTP() {
            // Returns null to the page until an OTP broadcast has arrived.
            return getOtp();
        }

        @JavascriptInterface
        public String readSMS() {
            // Reads the OTP from the SMS inbox when the page asks, without waiting for the
            // broadcast.
            return DataUtils.fetchOtpFromInbox(ReferralOnBoardingActivity.this);
        }

        @JavascriptInterface
        public void loadAppScreen(String screenName, String params) {
            // The screen name and params are passed through unparsed to the navigation helper.
            NavHelper.getInstance().openAppScreen(ReferralOnBoardingActivity.this, screenName, params);
        }

        @JavascriptInterface
        public void showSpinner() {
            PulsaFreeLoader.showSpinnerDialog(ReferralOnBoardingActivity.this, true);
        }

        @JavascriptInterface
        public void refreshApp() {
            ServiceUtils.getInstance().refresh(ReferralOnBoardingActivity.this);
        }

        @JavascriptInterface
        public void hideSpinner() {
            // Closes the spinner that showSpinner opened.
            PulsaFreeLoader.dismissSpinnerDialog();
        }
    }
}
