/*
 * Saves one round of objects in batched "multi" requests as a step of the save chain. then splits
 * the round into slices, builds one multi command per slice from each object's own save command,
 * and adds its task to the shared tasks list. The task it returns ends when every batch task has.
 * mergeReplies maps each reply entry back to its object by index.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BatchSaveContinuation
        implements Continuation<Void, Task<Void>>
{
    static final int MAX_BATCH_SIZE = 50;

    final CycleSaveContinuation cycleSave;
    private final List<ParseObject> round;
    private final ArrayList<Task<Void>> tasks;
    private final String sessionToken;
    private final ArrayList<List<ParseObject>> batches;

    BatchSaveContinuation(CycleSaveContinuation cycleSave, List<ParseObject> round, ArrayList<Task<Void>> tasks, String sessionToken, ArrayList<List<ParseObject>> batches)
    {
        this.cycleSave = cycleSave;
        this.round = round;
        this.tasks = tasks;
        this.sessionToken = sessionToken;
        this.batches = batches;
    }

    /**
     * Splits the round into batches of at most MAX_BATCH_SIZE objects, sends each as one "multi"
     * command of their saves, merges each object's reply, and ends when all batches have.
     */
    @Override
    public Task<Void> then(Task<Void> task)
    {
        // With 120 objects this gives the slices 0-50, 50-100 and 100-120. subList returns views
        // of the round, so the round must not change size while they are in use.
        for (int i = 0; i < this.round.size(); i += MAX_BATCH_SIZE) {
            this.batches.add(this.round.subList(i, Math.min(i + MAX_BATCH_SIZE, this.round.size())));
        }
        for (final List<ParseObject> batch : this.batches) {
            JSONArray commands = new JSONArray();
            for (ParseObject object : batch) {
                commands.put(object.newSaveCommand(this.sessionToken).toJSON());
            }
            ParseRestCommand multi = new ParseRestCommand("multi", this.sessionToken);
            multi.prepare();
            multi.put("commands", commands);
            // onSuccessTask runs the merge only for a batch whose request succeeded; a failed
            // request passes its error on to whenAll.
            this.tasks.add(multi.executeAsync().onSuccessTask(new Continuation<Object, Task<Void>>()
            {
                @Override
                public Task<Void> then(Task<Object> reply)
                {
                    ParseException failure = mergeReplies(batch, (JSONArray) reply.getResult());
                    // Faulting this batch's task makes the whenAll task fault too.
                    return (failure == null) ? Task.<Void>forResult(null) : Task.<Void>forError(failure);
                }
            }));
        }
        return Task.whenAll(this.tasks);
    }

    /**
     * Each entry of the reply is {"result": fields} or {"code", "error"} for the object at its
     * index. Returns the first error, after the others are merged.
     */
    private static ParseException mergeReplies(List<ParseObject> batch, JSONArray replies)
    {
        ParseException failure = null;
        for (int i = 0; i < batch.size(); i++) {
            JSONObject entry = replies.optJSONObject(i);
            // Entries are matched to objects by position. A missing or error entry records only
            // the first failure, but later successful entries are still merged.
            if (entry != null && entry.has("result")) {
                batch.get(i).mergeFromServer(entry.optJSONObject("result"));
            } else if (failure == null) {
                failure = (entry == null)
                        ? new ParseException(ParseException.OTHER_CAUSE, "no reply for a " + batch.get(i).className)
                        : new ParseException(entry.optInt("code", ParseException.OTHER_CAUSE), entry.optString("error"));
            }
        }
        return failure;
    }
}
