package com.parse;

/**
 * An error from the Parse API, with the server's error code (or one of the codes below for a
 * failure on this side).
 */
public class ParseException extends Exception
{
    static final int OTHER_CAUSE = -1;
    static final int CONNECTION_FAILED = 100;

    final int code;

    ParseException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    ParseException(Throwable cause)
    {
        super(cause.getMessage(), cause);
        this.code = (cause instanceof ParseException) ? ((ParseException) cause).code : OTHER_CAUSE;
    }
}
