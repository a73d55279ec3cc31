package in.dortarix.godel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of the current payment session (the browser fragment's arguments) and the kind of
 * network the device is on.
 */
public class SessionInfo {

    private static SessionInfo instance;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    /** Starts a new session whose attributes are the given arguments. */
    public synchronized void startSession(Bundle arguments) {
        attributes.clear();
        if (arguments != null) {
            for (String key : arguments.keySet()) {
                attributes.put(key, arguments.getString(key));
            }
        }
    }

    public synchronized String getSessionAttribute(String key) {
        return attributes.get(key);
    }

    /** "wifi", "mobile", "other" or "none" when offline. */
    @SuppressWarnings("deprecation")
    public String networkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
