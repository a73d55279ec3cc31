/*
 * Lazily creates a single shared holder for the medium sans-serif typeface, built once in the
 * private constructor; getInstance is synchronized so threads racing on the first call still get
 * the same instance.
 */
package in.dortarix.godel.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the browser's own screens: the platform's medium sans-serif.
 */
public class CustomFont {

    private static CustomFont instance;
    private final Typeface typeface;

    private CustomFont() {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static synchronized CustomFont getInstance(Context context) {
        if (instance == null) {
            instance = new CustomFont();
        }
        return instance;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
