package com.welvivan.ladooo;

import android.app.Application;

import com.a.a.b.d_2;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.mitazo.Genie;

/**
 * The manifest's application: sets up the image loader and Genie once per process, and keeps the
 * analytics tracker that StatsWrapper reports to.
 */
public class PulsaFreeApplication extends Application {

    private g tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        d_2.a().a(this);
        Genie.getInstance().init(this, getString(R.string.genie_api_key), getString(R.string.genie_secret_key));
    }

    public synchronized g getDefaultTracker() {
        if (tracker == null) {
            tracker = d.a(this).a(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
