package com.parse;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseUtils
{
    /**
     * A folder under the app's private Parse folder, made if missing. Nothing here hands Parse a
     * Context, so the running application is asked of the platform.
     */
    static File getDirectory(String name)
    {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application to keep Parse files in", e);
        }
        File dir = new File(app.getDir("Parse", Context.MODE_PRIVATE), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The JSON form of a value: maps become objects, collections arrays, null JSON null, and
     * Parse objects whatever the encoder makes of them; other values stay as they are.
     */
    static Object encode(Object value, ParseEncoder encoder) throws JSONException
    {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof ParseObject) {
            return encoder.encodeObject((ParseObject) value);
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), encode(entry.getValue(), encoder));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encode(item, encoder));
            }
            return array;
        }
        return value;
    }
}
