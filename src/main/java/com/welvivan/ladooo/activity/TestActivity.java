/*
 * Hosts a DortarixBrowserFragment that loads the payment link from the "payments" intent extra,
 * and bridges the page's JavaScript to the app. onCreate builds the fragment's arguments and
 * registers its callbacks. When the fragment reports its web view ready, a CustomWebViewClient and
 * a JavaScriptInterface named "AndroidFunction" are attached to it. The client writes each
 * starting page URL into mPageUrl, and every bridge method checks isAppPage first. As a result,
 * page calls take effect only while the last started page lies under the backend URL. Back presses
 * go to the fragment, and the registered cancel callback finishes the activity.
 */
package com.welvivan.ladooo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.IPayment;
import com.google.gson.Gson;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.juspaysafe.BrowserCallback;

import java.io.Serializable;
import java.util.HashMap;

public class TestActivity extends MainFragmentActivity {
    // dortarix variables
    DortarixBrowserFragment dortarixBrowserFragment;
    // the page the payment web view shows, as its client last saw it start
    volatile String mPageUrl;
    public BrowserCallback callBack = new BrowserCallback() {

        @Override
        public void ontransactionAborted() {
            Toast.makeText(getApplicationContext(),
                    "Transaction cancelled!", Toast.LENGTH_LONG).show();

        }

        @Override
        public void endUrlReached(String url) {
            System.out.println("###############" + url);
            // The transaction id is read from the arguments set in onCreate.
            GodelTracker.getInstance().trackPaymentStatus(dortarixBrowserFragment.getArguments().getString("transactionId"), GodelTracker.PaymentStatus.SUCCESS);
            Toast.makeText(getApplicationContext(),
                    "Transaction successful!", Toast.LENGTH_LONG).show();

        }
    };

    DortarixBrowserFragment.DortarixBackButtonCallback backButtonCallback = new DortarixBrowserFragment.DortarixBackButtonCallback() {
        @Override
        public void transactionCancelled() {
            finish();
        }
    };

    DortarixBrowserFragment.DortarixWebviewCallback dortarixWebviewCallback = new DortarixBrowserFragment.DortarixWebviewCallback() {
        @Override
        public void webviewReady() {
            // The web view exists only once this callback fires, so the client and bridge are
            // attached here rather than in onCreate.
            DortarixWebView webView = dortarixBrowserFragment.getWebView();
            webView.setWebViewClient(new CustomWebViewClient(webView, dortarixBrowserFragment));
            // "AndroidFunction" is the global name the page uses to call the methods below.
            webView.addJavascriptInterface(new JavaScriptInterface(TestActivity.this), "AndroidFunction");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.MyThemeInner);

        setContentView(R.layout.fragment_container);

        Toolbar toolbar = getCToolBar(this);
        APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if (apiResponseMessage != null) {
            updateActionBar(toolbar, true, apiResponseMessage.userMessage);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }


        try {

            StatsWrapper.logScreen(this, "DortaRixScreen", new HashMap<String, String>());

            // Missing extras or a value that isn't an IPayment throw here, and the catch leaves
            // the container empty and dortarixBrowserFragment null.
            IPayment paymentResponse = (IPayment) getIntent().getExtras().get("payments");

            Bundle args = new Bundle();
            args.putString("merchantId", paymentResponse.getMerchantId());
            // The client id is the merchant id with "_android" appended, so "m1" becomes
            // "m1_android".
            args.putString("clientId", paymentResponse.getMerchantId() + "_android");
            args.putString("transactionId", paymentResponse.getTransactionId());
            args.putString("url", paymentResponse.getPaymentLink());
            args.putString("amount", String.valueOf(paymentResponse.getAmount()));
            args.putString("customerEmail", PulsaFreeUtils.getEmail());

            dortarixBrowserFragment = new DortarixBrowserFragment();
            dortarixBrowserFragment.setArguments(args);
            // commitAllowingStateLoss runs the replace later and does not throw if state was
            // already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, dortarixBrowserFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

            // The callbacks are set after the commit; because the commit runs later, they are in
            // place before the fragment's view exists.
            dortarixBrowserFragment.setupDortarixWebviewCallbackInterface(dortarixWebviewCallback);
            dortarixBrowserFragment.setupDortarixBackButtonCallbackInterface(backButtonCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /** Whether the page in the payment web view is one of the app's own backend pages. */
    boolean isAppPage() {
        // The prefix is the backend URL plus "/", so the bare backend URL without a trailing slash
        // does not match. The check is also false before any page has started, while mPageUrl is
        // still null.
        return mPageUrl != null && mPageUrl.startsWith(PulsaFreeConstants.backendUrl() + "/");
    }

    public class JavaScriptInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * Return the value from the web page as the activity result and close
         */
        @JavascriptInterface
        public void showToast(String callback) {
            // Hands the page's string back to the caller as the "callback" extra with RESULT_OK,
            // then closes.
            if (!isAppPage()) return;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("callback", callback);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        @JavascriptInterface
        public void loadExternalBrowser(String url) {
            if (!isAppPage()) return;
            NavigationController.loadExternalBrowser(TestActivity.this, url);
        }

        @JavascriptInterface
        public void loadAppScreen(String url, String requestMap) {
            if (!isAppPage()) return;
            NavHelper.getInstance().openAppScreen(TestActivity.this, url, requestMap);
        }

        @JavascriptInterface
        public void gotoPaymentResponse(String message, String rechargeTxn) {
            if (!isAppPage()) return;
            Intent next = new Intent(TestActivity.this, PaymentFragmentActivity.class);
            next.putExtra("msg", message);
            // Gson parses the JSON into a HashMap, with numbers as Doubles, which matches the
            // Double cast in PaymentFragmentActivity. Finishing removes the payment page from the
            // back stack.
            next.putExtra("rechargeTxn", (Serializable) new Gson().fromJson(rechargeTxn, HashMap.class));
            startActivity(next);
            finish();
        }

        @JavascriptInterface
        public void shareViaWhatsapp(String message, String imageData) {
            if (!isAppPage()) return;
            // A null imageData means a text-only share.
            if (imageData == null) {
                ShareHelper.getInstance().shareOnWhatsapp(TestActivity.this, message);
            } else {
                ShareHelper.getInstance().shareImageViaWhatsapp(TestActivity.this, imageData, message);
            }
        }

        @JavascriptInterface
        public void shareViaOthers(String message, String imageData) {
            if (!isAppPage()) return;
            if (imageData == null) {
                ShareHelper.getInstance().shareViaOthers(TestActivity.this, message);
            } else {
                ShareHelper.getInstance().shareImageViaOthers(TestActivity.this, imageData, message);
            }
        }

        @JavascriptInterface
        public void showSpinner() {
            if (!isAppPage()) return;
            PulsaFreeLoader.showSpinnerDialog(TestActivity.this, true);
        }

        @JavascriptInterface
        public void hideSpinner() {
            if (!isAppPage()) return;
            PulsaFreeLoader.dismissSpinnerDialog();
        }

    }

    public class CustomWebViewClient extends DortarixWebViewClient {
        public CustomWebViewClient(WebView view, DortarixBrowserFragment dortarixBrowserFragment) {
            super(view, dortarixBrowserFragment);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the superclass runs, so bridge calls made from the new page are
            // checked against its URL.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back closes the activity only through the
        // fragment's handling; when the fragment is null, back does nothing.
        if (dortarixBrowserFragment != null) dortarixBrowserFragment.dortarixBackPressedHandler(true);
    }
}
