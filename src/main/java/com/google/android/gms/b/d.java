package com.google.android.gms.b;

import java.util.concurrent.Executor;

class d<TResult> implements e<TResult> {
    private final Object lock = new Object();
    private final Executor executor;
    private a<TResult> listener;

    public d(Executor executor, a<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * The listener is checked under the lock before anything is posted, and checked again on the
     * executor thread. It is then invoked while the lock is held, so these calls never overlap.
     */
    @Override
    public void a(final b<TResult> task) {
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (d.this.lock) {
                    if (d.this.listener != null) {
                        d.this.listener.a(task);
                    }
                }
            }
        });
    }
}
