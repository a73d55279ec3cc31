/*
 * Recursively turns parsed JSON into plain Java values; nested arrays and objects are decoded at
 * every depth.
 */
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON back into values, the reverse of ParseUtils.encode: arrays become lists, pointers
 * Parse objects (holding only their class and id), other objects maps, JSON null null.
 */
class DecodeContext
{
    Object decode(Object json)
    {
        // JSONObject.NULL is the JSON null value, so both it and a Java null decode to null.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // Only objects whose __type is "Pointer" become Parse objects; a missing className or
            // objectId comes through as an empty string from optString.
            if ("Pointer".equals(object.optString("__type"))) {
                ParseObject pointer = new ParseObject(object.optString("className"));
                pointer.objectId = object.optString("objectId");
                return pointer;
            }
            // The HashMap does not keep the order of the keys.
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.opt(key)));
            }
            return map;
        }
        // Strings, numbers and booleans pass through unchanged.
        return json;
    }
}
