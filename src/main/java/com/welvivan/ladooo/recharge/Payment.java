package com.welvivan.ladooo.recharge;

import java.io.Serializable;

/**
 * A payment method of a redeem option: name is the label shown, paymentCode is sent on redeem.
 */
public class Payment implements Serializable {

    private String name;
    private String paymentCode;

    public String getName() {
        return name;
    }

    public String getPaymentCode() {
        return paymentCode;
    }
}
