package com.parse;

/**
 * Told when a background save has ended: e is null on success.
 */
public abstract class SaveCallback
{
    public abstract void done(SaveException e);
}
