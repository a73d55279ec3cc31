package com.welvivan.ladooo.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.ladooo.utils.PulsaFreeLoader;

/**
 * Follows an offer's redirects inside the WebView and hands a store link (market: or
 * play.google.com) to the store app, closing the spinner the caller opened before loading.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost())) {
            PulsaFreeLoader.dismissSpinnerDialog();
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (Exception e) {
                // no app takes the link: the WebView opens it
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PulsaFreeLoader.dismissSpinnerDialog();
    }
}
