package com.parse;

/**
 * A mutable value shared between the steps of a task chain.
 */
class ValueHolder<T>
{
    private volatile T value;

    ValueHolder(T value)
    {
        this.value = value;
    }

    T get()
    {
        return this.value;
    }

    void set(T value)
    {
        this.value = value;
    }
}
