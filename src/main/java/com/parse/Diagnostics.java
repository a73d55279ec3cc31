package com.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN (plain): Parse's usage diagnostics are sent nowhere here; the tracker only counts the
 * events it is given, by number.
 */
class Diagnostics
{
    private final Tracker tracker = new Tracker();

    Tracker getTracker()
    {
        return this.tracker;
    }

    static class Tracker
    {
        final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

        synchronized void track(int event)
        {
            Integer count = this.counts.get(event);
            this.counts.put(event, (count == null) ? 1 : count + 1);
        }
    }
}
