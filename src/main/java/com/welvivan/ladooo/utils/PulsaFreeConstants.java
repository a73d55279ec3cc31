package com.welvivan.ladooo.utils;

/**
 * Event names of the recharge screen.
 */
public interface PulsaFreeConstants {

    String EVENT_RECHARGE = "recharge.order";

    String EVENT_NETWORK_ERROR = "recharge.network.error";
}
