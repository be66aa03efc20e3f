package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * The task that c hands out. It completes once, with a result or an exception, and then runs every
 * queued listener, including those added after completion.
 */
final class g<TResult> extends b<TResult> {
    private final Object acu = new Object();
    private final f<TResult> bim = new f<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    @Override
    public b<TResult> a(Executor executor, a<TResult> listener) {
        this.bim.a(new d<>(executor, listener));
        synchronized (this.acu) {
            if (!this.complete) {
                return this;
            }
        }
        this.bim.b(this);
        return this;
    }

    @Override
    public Exception getException() {
        synchronized (this.acu) {
            return this.exception;
        }
    }

    @Override
    public boolean HG() {
        synchronized (this.acu) {
            return this.complete && this.exception == null;
        }
    }

    public void bb(TResult result) {
        synchronized (this.acu) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
        }
        this.bim.b(this);
    }

    public void a(Exception exception) {
        if (!b(exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean b(Exception exception) {
        synchronized (this.acu) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.bim.b(this);
        return true;
    }
}
