package com.google.android.gms.b;

/**
 * What f queues: each entry is told once that the task is complete.
 */
interface e<TResult> {
    void a(b<TResult> task);
}
