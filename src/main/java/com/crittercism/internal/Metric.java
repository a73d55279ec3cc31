package com.crittercism.internal;

/**
 * An APM record, such as a {@link Transaction}.
 */
public interface Metric extends QueuedItem {
}
