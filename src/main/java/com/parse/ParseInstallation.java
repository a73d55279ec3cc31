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
public class ParseInstallation extends ParseObject
{
    private static ParseInstallation current;

    private ParseInstallation()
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
    public static synchronized ParseInstallation getCurrentInstallation()
    {
        if (current == null) {
            current = new ParseInstallation();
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

    public boolean containsKey(String key)
    {
        return has(key);
    }

    public void put(String key, Object value)
    {
        super.put(key, value);
    }

    /**
     * Saves in the background; the callback is told the outcome on the saving thread.
     */
    public void saveInBackground(final SaveCallback callback)
    {
        saveAfter(Task.<Void>forResult(null)).continueWith(new Continuation<Void, Void>()
        {
            @Override
            public Void then(Task<Void> task)
            {
                Exception error = task.isCancelled() ? new ParseException(ParseException.OTHER_CAUSE, "save cancelled") : task.getError();
                if (error == null) {
                    try {
                        ParseFileUtils.writeToFile(storeFile(), toJSON().toString().getBytes("UTF-8"));
                    } catch (IOException e) {
                        error = e;
                    }
                }
                if (callback != null) {
                    callback.done(error == null ? null : new SaveException(error));
                }
                return null;
            }
        });
    }
}
