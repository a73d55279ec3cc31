/*
 * Holds one outcome that can be set only once, and runs the callbacks queued for it when that
 * outcome arrives. A Completer from create calls finish, which records the outcome under the lock
 * and then runs the continuations that addContinuation queued while the task was pending. Calling
 * addContinuation on an ended task runs the callback at once on the caller's thread. call starts
 * work on an executor, whenAll joins several tasks, and continueWith and continueWithTask chain
 * new tasks; onSuccessTask, onSuccess, makeVoid and continueWhile are all built on
 * continueWithTask.
 */
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The outcome of work that may end later: a result, an error or cancellation, set once through
 * its Completer. A continuation added to a task runs when the task has ended, on the thread that
 * ended it (at once if it already has); what it returns or throws makes the outcome of the task
 * that the add returned.
 */
public class Task<TResult>
{
    /**
     * Cached pool used when call gets a null executor: idle threads are reused and new ones are
     * made on demand. Its threads are daemons named parse-task, so pending background work does
     * not keep the process alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread(r, "parse-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Guards every field below; the getters and finish take it, but continuations are run only
     * after it is released.
     */
    private final Object lock = new Object();
    /**
     * Kept apart from the outcome fields because a successful task may carry a null result and no
     * error, which alone would look the same as a pending one.
     */
    private boolean complete;
    private boolean cancelled;
    private TResult result;
    private Exception error;
    /**
     * Callbacks waiting for the outcome, in the order they were added. finish sets this to null,
     * and after that addContinuation never touches it because complete is already true.
     */
    private List<Runnable> continuations = new ArrayList<Runnable>();

    /**
     * Tasks are made only through create, so each one has a Completer as its only writer.
     */
    private Task() {}

    /**
     * Sets the outcome of its task, once; a second attempt throws IllegalStateException.
     */
    public class Completer
    {
        public Task<TResult> getTask()
        {
            return Task.this;
        }

        public void setResult(TResult result)
        {
            // finish returns false when the task has already ended, so a second setter call of any
            // kind fails here instead of overwriting the outcome.
            if (!Task.this.finish(false, result, null)) {
                throw new IllegalStateException("Cannot set the result of a completed task.");
            }
        }

        public void setError(Exception error)
        {
            if (!Task.this.finish(false, null, error)) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
        }

        public void setCancelled()
        {
            if (!Task.this.finish(true, null, null)) {
                throw new IllegalStateException("Cannot cancel a completed task.");
            }
        }
    }

    public static <TResult> Task<TResult>.Completer create()
    {
        Task<TResult> task = new Task<TResult>();
        return task.new Completer();
    }

    public static <TResult> Task<TResult> forResult(TResult value)
    {
        Task<TResult>.Completer completer = create();
        completer.setResult(value);
        return completer.getTask();
    }

    static <TResult> Task<TResult> forError(Exception error)
    {
        Task<TResult>.Completer completer = create();
        completer.setError(error);
        return completer.getTask();
    }

    static <TResult> Task<TResult> cancelled()
    {
        Task<TResult>.Completer completer = create();
        completer.setCancelled();
        return completer.getTask();
    }

    /**
     * Runs the callable on the given executor (null: a background thread). A thrown
     * CancellationException cancels the task; any other exception faults it.
     */
    static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor)
    {
        // The completer exists before the work is submitted, so the task can be returned at once;
        // an executor that runs the Runnable inline returns a task that has already ended.
        final Task<TResult>.Completer completer = create();
        (executor != null ? executor : BACKGROUND).execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    completer.setResult(callable.call());
                } catch (CancellationException e) {
                    completer.setCancelled();
                } catch (Exception e) {
                    completer.setError(e);
                }
            }
        });
        return completer.getTask();
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable)
    {
        return call(callable, null);
    }

    /**
     * Ends when all the tasks have ended: faulted with the first error among them, else cancelled
     * if one was, else with a null result.
     */
    static Task<Void> whenAll(Collection<? extends Task<?>> tasks)
    {
        final Task<Void>.Completer all = create();
        if (tasks.isEmpty()) {
            all.setResult(null);
            return all.getTask();
        }
        // Each task's continuation decrements this, and only the one that reaches zero inspects
        // the outcomes, so the check runs exactly once, on the thread that ended the last task.
        final AtomicInteger left = new AtomicInteger(tasks.size());
        // A copy taken now, so the final check sees the same tasks even if the caller's collection
        // changes later.
        final List<Task<?>> ended = new ArrayList<Task<?>>(tasks);
        for (Task<?> task : tasks) {
            task.addContinuation(new Runnable()
            {
                @Override
                public void run()
                {
                    if (left.decrementAndGet() > 0) {
                        return;
                    }
                    boolean anyCancelled = false;
                    // Faults win over cancellation. With tasks [cancelled, faulted with E,
                    // succeeded], the loop marks the cancellation, then meets E and faults the
                    // result with E. Among several faults, the first in the collection's order is
                    // used.
                    for (Task<?> t : ended) {
                        if (t.isFaulted()) {
                            all.setError(t.getError());
                            return;
                        }
                        anyCancelled |= t.isCancelled();
                    }
                    if (anyCancelled) {
                        all.setCancelled();
                    } else {
                        all.setResult(null);
                    }
                }
            });
        }
        return all.getTask();
    }

    public TResult getResult()
    {
        synchronized (this.lock) {
            return this.result;
        }
    }

    public Exception getError()
    {
        synchronized (this.lock) {
            return this.error;
        }
    }

    public boolean isFaulted()
    {
        synchronized (this.lock) {
            return this.error != null;
        }
    }

    public boolean isCancelled()
    {
        synchronized (this.lock) {
            return this.cancelled;
        }
    }

    /**
     * Returns false if the task has already ended, leaving the first outcome intact. The outcome
     * is stored and the list is swapped out under the lock. The callbacks then run after the lock
     * is released, on the calling thread, so a callback can read this task or end others without
     * this lock held.
     */
    private boolean finish(boolean cancel, TResult value, Exception failure)
    {
        List<Runnable> toRun;
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.cancelled = cancel;
            this.result = value;
            this.error = failure;
            toRun = this.continuations;
            this.continuations = null;
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    private void addContinuation(Runnable r)
    {
        synchronized (this.lock) {
            if (!this.complete) {
                this.continuations.add(r);
                return;
            }
        }
        // Already ended: the callback runs at once on the caller's thread, outside the lock.
        r.run();
    }

    /**
     * Always runs the continuation once this task has ended.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation)
    {
        final Task<TContinuationResult>.Completer next = create();
        addContinuation(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    next.setResult(continuation.then(Task.this));
                } catch (CancellationException e) {
                    next.setCancelled();
                } catch (RuntimeException e) {
                    next.setError(e);
                }
            }
        });
        return next.getTask();
    }

    /**
     * Always runs the continuation once this task has ended; the returned task ends as the task
     * the continuation gave (a null task counts as a null result).
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(final Continuation<TResult, Task<TContinuationResult>> continuation)
    {
        final Task<TContinuationResult>.Completer next = create();
        addContinuation(new Runnable()
        {
            @Override
            public void run()
            {
                final Task<TContinuationResult> inner;
                try {
                    inner = continuation.then(Task.this);
                } catch (CancellationException e) {
                    next.setCancelled();
                    return;
                } catch (RuntimeException e) {
                    next.setError(e);
                    return;
                }
                if (inner == null) {
                    next.setResult(null);
                    return;
                }
                // The returned task ends only when inner does, on the thread that ends inner. It
                // copies inner's cancellation, error or result, checked in that order.
                inner.addContinuation(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (inner.isCancelled()) {
                            next.setCancelled();
                        } else if (inner.isFaulted()) {
                            next.setError(inner.getError());
                        } else {
                            next.setResult(inner.getResult());
                        }
                    }
                });
            }
        });
        return next.getTask();
    }

    /**
     * Runs the continuation only if this task succeeded; an error or cancellation passes through.
     */
    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(final Continuation<TResult, Task<TContinuationResult>> continuation)
    {
        return continueWithTask(new Continuation<TResult, Task<TContinuationResult>>()
        {
            @Override
            public Task<TContinuationResult> then(Task<TResult> task)
            {
                // Ready-made failed or cancelled tasks make continueWithTask pass the outcome on
                // at once, without calling the continuation.
                if (task.isFaulted()) {
                    return forError(task.getError());
                }
                if (task.isCancelled()) {
                    return cancelled();
                }
                return continuation.then(task);
            }
        });
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccess(final Continuation<TResult, TContinuationResult> continuation)
    {
        return onSuccessTask(new Continuation<TResult, Task<TContinuationResult>>()
        {
            @Override
            public Task<TContinuationResult> then(Task<TResult> task)
            {
                // The plain result is wrapped in an already successful task for onSuccessTask. An
                // exception thrown by the continuation escapes this call and faults the returned
                // task in continueWithTask.
                return forResult(continuation.then(task));
            }
        });
    }

    /**
     * Keeps the outcome but drops the result.
     */
    public Task<Void> makeVoid()
    {
        return onSuccess(new Continuation<TResult, Void>()
        {
            @Override
            public Void then(Task<TResult> task)
            {
                return null;
            }
        });
    }

    /**
     * After this task succeeds, runs the body while the predicate holds, each round after the
     * previous round's task has succeeded; the first error or cancellation ends the loop.
     */
    public Task<Void> continueWhile(final Callable<Boolean> predicate, final Continuation<Void, Task<Void>> body)
    {
        return makeVoid().onSuccessTask(new Continuation<Void, Task<Void>>()
        {
            @Override
            public Task<Void> then(Task<Void> task)
            {
                try {
                    if (!predicate.call().booleanValue()) {
                        return forResult(null);
                    }
                } catch (Exception e) {
                    return forError(e);
                }
                // Re-registers this same continuation after the body's task succeeds, which starts
                // the next round. For example, a predicate that is true twice and then false runs
                // the body twice and ends with a null result. A failing body task stops the chain
                // there.
                return body.then(task).onSuccessTask(this);
            }
        });
    }
}
