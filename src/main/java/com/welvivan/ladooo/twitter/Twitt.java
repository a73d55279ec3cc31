package com.welvivan.ladooo.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvivan.ladooo.utils.PulsaFreeUtils;

/**
 * Posts a tweet through the Twitter app when installed, else through Twitter's web tweet page.
 * The consumer key and secret are the app's Twitter credentials; the share needs no sign-in.
 */
public class Twitt {

    private final Activity activity;

    public Twitt(Activity activity, String consumerKey, String consumerSecret) {
        this.activity = activity;
    }

    public void shareToTwitter(String message) {
        Intent intent;
        if (PulsaFreeUtils.isAppInstalled(activity, "com.twitter.android")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setPackage("com.twitter.android");
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
        }
        activity.startActivity(intent);
    }
}
