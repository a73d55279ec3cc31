package com.welvivan.ladooo.callback;

import retrofit.Callback;

/**
 * The cancelable callback the backend services take; it forwards results exactly as CCallback does
 * until cancel() is called.
 *
 * @param <T> as the generic parameter specifying the type of the callback.
 */
public class CancelableCallback<T> extends CCallback<T> {

    public CancelableCallback(Callback callback) {
        super(callback);
    }
}
