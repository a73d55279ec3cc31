package com.parse;

/**
 * Told when a background save has ended: e is null on success.
 */
public abstract class dz
{
    public abstract void done(am e);
}
