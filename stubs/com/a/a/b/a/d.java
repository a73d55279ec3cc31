// STAND-IN: Universal Image Loader's ImageScaleType under its obfuscated name; c_2.a_2 maps it by
// name to com.nostra13.universalimageloader.core.assist.ImageScaleType.
package com.a.a.b.a;

public enum d {
    EXACTLY
}
