package com.parse;

import java.util.List;

class CurrentUserSavedContinuation
        implements Continuation<Void, Void>
{
    final CycleSaveContinuation cycleSave;
    private final List round;

    CurrentUserSavedContinuation(CycleSaveContinuation cycleSave, List round)
    {
        this.cycleSave = cycleSave;
        this.round = round;
    }

    /**
     * Resolving the current user saved it, so the round leaves it out.
     */
    @Override
    public Void then(Task<Void> task)
    {
        this.round.remove(ParseCore.getCurrentUser());
        return null;
    }
}
