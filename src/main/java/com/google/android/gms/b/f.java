package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

class f<TResult> {
    private Queue<e<TResult>> queue;
    private boolean draining;
    private final Object lock = new Object();

    public void a(e<TResult> listener) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque<>();
            }
            this.queue.add(listener);
        }
    }

    /**
     * Each call drains the queue. While draining is set, any other concurrent or nested call
     * returns at once, and listeners run outside the lock.
     */
    public void b(b<TResult> task) {
        synchronized (this.lock) {
            if (this.queue == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        while (true) {
            e<TResult> listener;
            synchronized (this.lock) {
                // Each listener is removed as it runs, so one add gives at most one notification.
                listener = this.queue.poll();
                if (listener == null) {
                    this.draining = false;
                    return;
                }
            }
            listener.a(task);
        }
    }
}
