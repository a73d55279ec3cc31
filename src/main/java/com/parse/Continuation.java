/*
 * A single step run after a task finishes, turning that task into a result.
 */
package com.parse;

interface Continuation<TTaskResult, TContinuationResult>
{
    public abstract TContinuationResult then(Task<TTaskResult> task);
}
