// STAND-IN: Glide's entry point under its obfuscated name: with(Context), load(String),
// placeholder(int) and into(ImageView), each handed on to the served Glide 3.7.0.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class e_2 {

    private final RequestManager manager;
    private DrawableRequestBuilder<String> request;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    /** with */
    public static e_2 a(Context context) {
        return new e_2(Glide.with(context));
    }

    /** load */
    public e_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    /** placeholder: shown while loading and, as Glide does, when the load fails */
    public e_2 a(int drawableId) {
        request = request.placeholder(drawableId);
        return this;
    }

    /** into */
    public void a(ImageView view) {
        request.into(view);
    }
}
