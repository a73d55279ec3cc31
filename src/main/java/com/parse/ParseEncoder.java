package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes a Parse object as a pointer to it, which needs the object to have been saved.
 */
class ParseEncoder
{
    private static final ParseEncoder INSTANCE = new ParseEncoder();

    static ParseEncoder get()
    {
        return INSTANCE;
    }

    JSONObject encodeObject(ParseObject object) throws JSONException
    {
        if (object.objectId == null) {
            throw new IllegalStateException("unable to encode a pointer to an unsaved " + object.className);
        }
        JSONObject json = new JSONObject();
        json.put("__type", "Pointer");
        json.put("className", object.className);
        json.put("objectId", object.objectId);
        return json;
    }
}
