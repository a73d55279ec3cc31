package com.parse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current installation: this device's "_Installation" object on the Parse server. After each
 * successful save its id and fields are kept in a file in the app's Parse folder, so a later start
 * updates the same object instead of creating another.
 */
public class bk extends ParseObject
{
    private static bk current;

    private bk()
    {
        super("_Installation");
    }

    static File storeFile()
    {
        return new File(ParseUtils.getDirectory("installation"), "currentInstallation");
    }

    /**
     * The current installation, read back from its file if one was kept.
     */
    public static synchronized bk b()
    {
        if (current == null) {
            current = new bk();
            File file = storeFile();
            if (file.exists()) {
                try {
                    current.mergeFromServer(new JSONObject(ParseRestCommand.readAll(new FileInputStream(file))));
                } catch (IOException e) {
                    // An unreadable file leaves a new installation.
                } catch (JSONException e) {
                    // Likewise a damaged one.
                }
            }
        }
        return current;
    }

    public boolean e(String key)
    {
        return has(key);
    }

    public void a(String key, Object value)
    {
        put(key, value);
    }

    /**
     * Saves in the background; the callback is told the outcome on the saving thread.
     */
    public void b(final dz callback)
    {
        saveAfter(Task.<Void>forResult(null)).continueWith(new Continuation<Void, Void>()
        {
            @Override
            public Void then(Task<Void> task)
            {
                Exception error = task.isCancelled() ? new ParseException(ParseException.OTHER_CAUSE, "save cancelled") : task.getError();
                if (error == null) {
                    try {
                        FileDeleter.writeToFile(storeFile(), toJSON().toString().getBytes("UTF-8"));
                    } catch (IOException e) {
                        error = e;
                    }
                }
                if (callback != null) {
                    callback.done(error == null ? null : new am(error));
                }
                return null;
            }
        });
    }
}
