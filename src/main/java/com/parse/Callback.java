package com.parse;

/**
 * Told the outcome of an operation: its result, or the error it ended with (null on success).
 */
interface Callback<T>
{
    void internalDone(T result, ParseException e);
}
