/*
 * Boolean that each thread sees as false until that thread sets it.
 */
package com.parse;

class ThreadLocalFlag extends ThreadLocal<Boolean>
{
    @Override
    protected Boolean initialValue()
    {
        return initialFlag();
    }

    protected Boolean initialFlag()
    {
        return false;
    }
}
