// STAND-IN: Universal Image Loader's ImageLoader under its obfuscated name; every call is handed on
// to com.nostra13.universalimageloader.core.ImageLoader (the served 1.9.5 jar).
package com.a.a.b;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.b.f.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();
    private final ImageLoader loader = ImageLoader.getInstance();

    public static d_2 a() {
        return INSTANCE;
    }

    /** init: the default configuration, once; display calls also start it from their view. */
    public synchronized void a(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void a(String uri, ImageView view) {
        a(view.getContext());
        loader.displayImage(uri, view);
    }

    public void a(String uri, ImageView view, c listener) {
        a(view.getContext());
        loader.displayImage(uri, view, listener);
    }

    public void a(String uri, ImageView view, c_2 options, c listener) {
        a(view.getContext());
        loader.displayImage(uri, view, options == null ? null : options.options, listener);
    }

    public void a(String uri, com.a.a.b.e.b aware, c listener) {
        a(aware.getWrappedView().getContext());
        loader.displayImage(uri, aware, listener);
    }

    public void a(String uri, com.a.a.b.e.b aware, c_2 options, c listener) {
        a(aware.getWrappedView().getContext());
        loader.displayImage(uri, aware, options.options, listener);
    }

    /** loadImage: the bitmap goes to the listener only. */
    public void a(String uri, c listener) {
        loader.loadImage(uri, listener);
    }
}
