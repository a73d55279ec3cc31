package com.welvivan.ladooo;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mitazo.Genie;

/**
 * The manifest's application: sets up the image loader and Genie once per process, and keeps the
 * analytics tracker that StatsWrapper reports to.
 */
public class PulsaFreeApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Genie.getInstance().init(this, getString(R.string.genie_api_key), getString(R.string.genie_secret_key));
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
