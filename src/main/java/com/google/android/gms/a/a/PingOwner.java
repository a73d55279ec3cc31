package com.google.android.gms.a.a;

/**
 * The owner a ping thread ({@link PingThread}) is started for; the thread does not use it.
 */
final class PingOwner {
}
