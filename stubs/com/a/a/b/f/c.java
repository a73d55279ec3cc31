// STAND-IN: Universal Image Loader's SimpleImageLoadingListener under its obfuscated name (the
// served class); callers override onLoadingComplete.
package com.a.a.b.f;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class c extends SimpleImageLoadingListener {
}
