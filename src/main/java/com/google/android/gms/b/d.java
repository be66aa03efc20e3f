package com.google.android.gms.b;

import java.util.concurrent.Executor;

class d<TResult> implements e<TResult> {
    private final Object acu = new Object();
    private final Executor big;
    private a<TResult> bih;

    public d(Executor executor, a<TResult> listener) {
        this.big = executor;
        this.bih = listener;
    }

    /**
     * The listener is checked under acu before anything is posted, and checked again on the
     * executor thread. It is then invoked while acu is held, so these calls never overlap.
     */
    @Override
    public void a(final b<TResult> task) {
        synchronized (this.acu) {
            if (this.bih == null) {
                return;
            }
        }
        this.big.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (d.this.acu) {
                    if (d.this.bih != null) {
                        d.this.bih.a(task);
                    }
                }
            }
        });
    }
}
