package in.dortarix.godel.util;

import android.content.Context;
import android.widget.TextView;

/**
 * Texts of the browser's screens by key, configured as string resources named "godel_" + key.
 */
public class FragmentConfig {

    public static void setStringContentToView(String key, TextView view) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier("godel_" + key, "string", context.getPackageName());
        if (id != 0) {
            view.setText(id);
        }
    }
}
