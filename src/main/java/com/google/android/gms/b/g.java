/*
 * Keeps a task's one completion behind a lock and leaves listener delivery to the f queue.
 * Completing through bb, a or b sets the state under the lock and then flushes the queue outside
 * it. a throws on a second completion where b only returns false. HG is true only when the task is
 * complete and no exception is stored.
 */
package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * The task that c hands out. It completes once, with a result or an exception, and then runs every
 * queued listener, including those added after completion.
 */
final class g<TResult> extends b<TResult> {
    private final Object lock = new Object();
    private final f<TResult> listeners = new f<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    @Override
    public b<TResult> a(Executor executor, a<TResult> listener) {
        // The listener is queued before complete is checked. If another thread completes the task
        // between the two steps, either its flush finds the new entry or this call sees complete
        // and flushes itself.
        this.listeners.a(new d<>(executor, listener));
        synchronized (this.lock) {
            if (!this.complete) {
                return this;
            }
        }
        this.listeners.b(this);
        return this;
    }

    @Override
    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public boolean HG() {
        synchronized (this.lock) {
            return this.complete && this.exception == null;
        }
    }

    public void bb(TResult result) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
        }
        this.listeners.b(this);
    }

    public void a(Exception exception) {
        if (!b(exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean b(Exception exception) {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.b(this);
        return true;
    }
}
