package com.crittercism.internal;

/**
 * A session record. Only named as the type of the session store in {@link ApmSettings}; nothing in
 * this SDK piece creates one.
 */
public interface Session extends QueuedItem {
}
