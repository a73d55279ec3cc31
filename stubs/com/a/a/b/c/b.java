// STAND-IN: Universal Image Loader's fade-in displayer under its obfuscated name (the served
// FadeInBitmapDisplayer).
package com.a.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {

    public b(int durationMillis) {
        super(durationMillis);
    }
}
