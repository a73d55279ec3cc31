/*
 * Chain step that merges the server's JSON reply into the object and returns that same object, so
 * the chain yields the updated instance.
 */
package com.parse;

import org.json.JSONObject;

class ObjectUpdater
        implements Continuation<Object, ParseObject>
{
    final ParseObject object;

    ObjectUpdater(ParseObject object)
    {
        this.object = object;
    }

    @Override
    public ParseObject then(Task<Object> resultTask)
    {
        return applyServerData(resultTask);
    }

    public ParseObject applyServerData(Task<Object> resultTask)
    {
        // The cast assumes the previous result is a JSONObject; any other type throws
        // ClassCastException.
        this.object.mergeFromServer((JSONObject)resultTask.getResult());
        return this.object;
    }
}
