package com.parse;

import java.util.Set;

/**
 * A change to a set-valued field: the members added and those removed (either may be null).
 */
class SetState<T> implements DecodedResult
{
    final Set<T> added;
    final Set<T> removed;

    SetState(Set<T> added, Set<T> removed)
    {
        this.added = added;
        this.removed = removed;
    }
}
