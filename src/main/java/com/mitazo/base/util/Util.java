/*
 * Small shared helpers: a JSON array to a list, debug logging switched by the LOGGING constant
 * from GenieConstants, and a permission check.
 */
package com.mitazo.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mitazo.GenieConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Util implements GenieConstants {

    public static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    public static void setLog(String message) {
        // String.valueOf turns a null message into "null" rather than failing.
        if (LOGGING) Log.d(GENIETAG, String.valueOf(message));
    }

    public static boolean checkPermissions(Context context, String permission) {
        // Counts the permission as held when either this app or an IPC caller has it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
