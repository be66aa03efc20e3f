package com.google.android.gms.b;

/**
 * Every call forwards to task, the same object uK hands out.
 */
public class c<TResult> {
    private final g<TResult> task = new g<>();

    public void a(Exception exception) {
        this.task.a(exception);
    }

    public boolean b(Exception exception) {
        return this.task.b(exception);
    }

    public void bb(TResult result) {
        this.task.bb(result);
    }

    public b<TResult> uK() {
        return this.task;
    }
}
