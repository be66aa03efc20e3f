package com.google.android.gms.b;

/**
 * Listener that d runs on its executor once the task is complete.
 */
public interface a<TResult> {
    void a(b<TResult> task);
}
