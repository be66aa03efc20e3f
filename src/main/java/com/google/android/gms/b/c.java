package com.google.android.gms.b;

/**
 * Every call forwards to bif, the same object uK hands out as the task.
 */
public class c<TResult> {
    private final g<TResult> bif = new g<>();

    public void a(Exception exception) {
        this.bif.a(exception);
    }

    public boolean b(Exception exception) {
        return this.bif.b(exception);
    }

    public void bb(TResult result) {
        this.bif.bb(result);
    }

    public b<TResult> uK() {
        return this.bif;
    }
}
