package com.google.android.gms.a.a;

/**
 * The owner argument is ignored; only the URL is kept for run.
 */
class PingThread extends Thread {
    final String url;

    PingThread(PingOwner owner, String url) {
        this.url = url;
    }

    @Override
    public void run() {
        new Pinger().ping(this.url);
    }
}
