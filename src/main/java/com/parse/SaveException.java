package com.parse;

/**
 * The error a {@link SaveCallback} is given.
 */
public class SaveException extends ParseException
{
    SaveException(Throwable cause)
    {
        super(cause);
    }
}
