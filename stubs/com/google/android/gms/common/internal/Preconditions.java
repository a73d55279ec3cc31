/*
 * STAND-IN: Play Services' argument and state checks, which can't be had here.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {

    /** Throws IllegalStateException with the message unless the state holds. */
    public static void checkState(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /** Returns the reference, or throws NullPointerException with the message if it is null. */
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
