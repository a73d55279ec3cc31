package com.parse;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (plain): Parse's object model would outgrow the pieces here. This one keeps a class
 * name, an id and a map of fields, and saves and merges them, enough for the installation, save
 * and fetch chains to run.
 */
public class ParseObject
{
    final Object lock = new Object();
    String className;
    String objectId;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    ParseObject(String className)
    {
        this.className = className;
    }

    void put(String key, Object value)
    {
        synchronized (this.lock) {
            this.fields.put(key, value);
        }
    }

    Object get(String key)
    {
        synchronized (this.lock) {
            return this.fields.get(key);
        }
    }

    boolean has(String key)
    {
        synchronized (this.lock) {
            return this.fields.containsKey(key);
        }
    }

    /**
     * Whether the object can be saved now: every Parse object among its fields (or in a
     * collection field) already has an id to point at.
     */
    static boolean canBeSaved(ParseObject object)
    {
        synchronized (object.lock) {
            for (Object value : object.fields.values()) {
                Collection<?> items = (value instanceof Collection) ? (Collection<?>) value : Collections.singleton(value);
                for (Object item : items) {
                    if (item instanceof ParseObject && ((ParseObject) item).objectId == null) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Takes the server's fields: objectId becomes the id, the rest are decoded into fields.
     */
    void mergeFromServer(JSONObject json)
    {
        DecodeContext decoder = new DecodeContext();
        synchronized (this.lock) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if ("objectId".equals(key)) {
                    this.objectId = json.optString(key);
                } else {
                    this.fields.put(key, decoder.decode(json.opt(key)));
                }
            }
        }
    }

    /**
     * The fields in JSON form, with objectId once there is one.
     */
    JSONObject toJSON()
    {
        try {
            synchronized (this.lock) {
                JSONObject data = (JSONObject) ParseUtils.encode(this.fields, ParseEncoder.get());
                if (this.objectId != null) {
                    data.put("objectId", this.objectId);
                }
                return data;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * "create" for an object without id, else "update", carrying its class and fields.
     */
    ParseRestCommand newSaveCommand(String sessionToken)
    {
        ParseRestCommand cmd = new ParseRestCommand(this.objectId == null ? "create" : "update", sessionToken);
        cmd.prepare();
        cmd.put("classname", this.className);
        cmd.put("data", toJSON());
        return cmd;
    }

    /**
     * Saves the object once toAwait has ended, whatever its outcome, and merges the reply.
     */
    Task<Void> saveAfter(Task<Void> toAwait)
    {
        return toAwait.continueWithTask(new Continuation<Void, Task<Object>>()
        {
            @Override
            public Task<Object> then(Task<Void> task)
            {
                return newSaveCommand(ParseCore.getCurrentSessionToken()).executeAsync();
            }
        }).onSuccess(new Continuation<Object, Void>()
        {
            @Override
            public Void then(Task<Object> task)
            {
                mergeFromServer((JSONObject) task.getResult());
                return null;
            }
        });
    }

    /**
     * A lazy object (a user never saved) must be created before others can point at it.
     */
    boolean needsResolving()
    {
        return this.objectId == null;
    }

    Task<Void> resolveAsync()
    {
        return saveAfter(Task.<Void>forResult(null));
    }
}
