package com.welvivan.model;

import java.io.Serializable;

/**
 * Payment order returned by a paid redeem: the gateway page to open and the ids to track it.
 */
public class IPayment implements Serializable {

    private String merchantId;
    private String transactionId;
    private String paymentLink;
    private Double amount;

    public String getMerchantId() {
        return merchantId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public Double getAmount() {
        return amount;
    }
}
