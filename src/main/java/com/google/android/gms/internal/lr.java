/*
 * Declares no members, so implementing it adds no methods.
 */
package com.google.android.gms.internal;

public interface lr {
}
