/*
 * Loads a web page, given by an extra or a link, into a WebView whose page can end the screen
 * through a JavaScript bridge.
 */
package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.ladooo.R;

/**
 * A web page in the app: a custom offer (started for result 122 with the signed "url" extra) or a
 * ladooo://custom?url= link. The page reports through "AndroidFunction": showToast(callback) ends a
 * custom offer with RESULT_OK and the "callback" extra, goToOfferWall() with result 122.
 */
public class CustomWebViewAppLoaderActivity extends MainFragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_webview_loader);
        getCToolBar(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra("url");
        // The extra wins; the link's url query parameter is read only when no extra was given.
        if (url == null && getIntent().getData() != null) {
            url = getIntent().getData().getQueryParameter("url");
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidFunction");
        // Without either source the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is no
        // history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back, including stepping through web history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void showToast(String callback) {
            // The page's callback string goes back to the caller as the callback extra.
            setResult(RESULT_OK, new Intent().putExtra("callback", callback));
            finish();
        }

        @JavascriptInterface
        public void goToOfferWall() {
            // Only the result code is sent, with no data intent.
            setResult(122);
            finish();
        }
    }
}
