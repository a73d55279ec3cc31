// STAND-IN: Universal Image Loader's DisplayImageOptions and its Builder (a_2) under obfuscated
// names; they hand on to com.nostra13.universalimageloader.core.DisplayImageOptions.
package com.a.a.b;

import android.graphics.Bitmap;

import com.a.a.b.a.d;
import com.a.a.b.c.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** showImageForEmptyUri */
        public a_2 a(int drawableId) {
            builder.showImageForEmptyUri(drawableId);
            return this;
        }

        /** showImageOnLoading */
        public a_2 b(int drawableId) {
            builder.showImageOnLoading(drawableId);
            return this;
        }

        /** showImageOnFail */
        public a_2 c(int drawableId) {
            builder.showImageOnFail(drawableId);
            return this;
        }

        /** cacheInMemory */
        public a_2 a(boolean on) {
            builder.cacheInMemory(on);
            return this;
        }

        /** considerExifParams */
        public a_2 b(boolean on) {
            builder.considerExifParams(on);
            return this;
        }

        /** cacheOnDisk */
        public a_2 c(boolean on) {
            builder.cacheOnDisk(on);
            return this;
        }

        public a_2 a(d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(b displayer) {
            builder.displayer(displayer);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
