/*
 * Callable that builds the REST "get" command for one object, sending its class name and an
 * objectId inside a "data" object. Both fields are read while holding the object's lock.
 */
package com.parse;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class GetRequestCallable
        implements Callable<ParseRestCommand>
{
    final ParseObject parseObject;

    private final String sessionToken;

    GetRequestCallable(final ParseObject parseObject, String sessionToken)
    {
        this.parseObject = parseObject;
        this.sessionToken = sessionToken;
    }

    @Override
    public ParseRestCommand call()
    {
        return buildGetRequest();
    }

    public ParseRestCommand buildGetRequest()
    {
        // Because both fields are read under the object's lock, code that changes them while
        // holding the same lock cannot slip in between the two reads.
        synchronized (this.parseObject.lock)
        {
            ParseRestCommand cmd = new ParseRestCommand("get", this.sessionToken);

            cmd.prepare();
            cmd.put("classname", this.parseObject.className);
            JSONObject data = new JSONObject();
            try {
                data.put("objectId", this.parseObject.objectId);
            } catch (JSONException e) {
                // Rethrown as unchecked, keeping the message but not the original exception as
                // cause.
                throw new RuntimeException(e.getMessage());
            }
            cmd.put("data", data);

            return cmd;
        }
    }
}
