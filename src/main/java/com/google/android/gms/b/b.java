/*
 * Abstract task exposing its exception; its listener-adding a throws UnsupportedOperationException
 * unless a subclass overrides it.
 */
package com.google.android.gms.b;

import java.util.concurrent.Executor;

public abstract class b<TResult> {

    public abstract Exception getException();

    public abstract boolean HG();

    public b<TResult> a(Executor executor, a<TResult> listener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

}
