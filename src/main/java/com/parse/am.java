package com.parse;

/**
 * The error a save callback (dz) is given.
 */
public class am extends ParseException
{
    am(Throwable cause)
    {
        super(cause);
    }
}
