package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

class f<TResult> {
    private Queue<e<TResult>> bik;
    private boolean bil;
    private final Object acu = new Object();

    public void a(e<TResult> listener) {
        synchronized (this.acu) {
            if (this.bik == null) {
                this.bik = new ArrayDeque<>();
            }
            this.bik.add(listener);
        }
    }

    /**
     * Each call drains the queue. While bil is set, any other concurrent or nested call returns at
     * once, and listeners run outside the lock.
     */
    public void b(b<TResult> task) {
        synchronized (this.acu) {
            if (this.bik == null || this.bil) {
                return;
            }
            this.bil = true;
        }
        while (true) {
            e<TResult> listener;
            synchronized (this.acu) {
                // Each listener is removed as it runs, so one add gives at most one notification.
                listener = this.bik.poll();
                if (listener == null) {
                    this.bil = false;
                    return;
                }
            }
            listener.a(task);
        }
    }
}
