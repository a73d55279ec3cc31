package com.welvivan.ladooo.callback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit failure and success callback with cancel option.
 *
 * @param <T> as the generic parameter specifying the type of the callback.
 */
public class CCallback<T> implements Callback<T> {

    /**
     * The wrapped callback is stored raw, so results reach it without type checks and a null
     * callback fails only when a result arrives.
     */
    private final Callback callback;
    private boolean canceled;

    public CCallback(Callback callback) {
        this.callback = callback;
        canceled = false;
    }

    /**
     * Once set there is no way to clear it; a canceled wrapper drops every later result, success
     * and failure alike.
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!canceled) {
            callback.success(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!canceled) {
            callback.failure(error);
        }
    }
}
