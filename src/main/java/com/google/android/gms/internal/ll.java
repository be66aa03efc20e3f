/*
 * Interface: cancel, q taking an lm list and returning lr, and Dd listing lr values.
 */
package com.google.android.gms.internal;

import java.util.List;

public interface ll {
    void cancel();

    lr q(List<lm> list);

    List<lr> Dd();
}
