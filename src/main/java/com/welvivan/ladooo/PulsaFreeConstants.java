package com.welvivan.ladooo;

/**
 * Shared by the app's classes, most of which implement it. The backend addresses are settings:
 * Java system properties read each time an address is used, defaulting to this machine.
 */
public interface PulsaFreeConstants {

    /** Base address of the offers backend: every AdService and EventService, and its web pages. */
    static String backendUrl() {
        return System.getProperty("ladooo.backend", "http://127.0.0.1:8080");
    }

    /** Base address of the recharge lookup backend (LookupService). */
    static String lookupUrl() {
        return System.getProperty("ladooo.lookup", "http://127.0.0.1:8080");
    }
}
