/*
 * Describes one redemption option: its country, currency, amount limits, services, payment methods
 * and display texts. It is a plain bean with getters and setters. It is Serializable, so it can
 * travel inside a serialized RechargeModel.
 */
package com.welvivan.ladooo.recharge;

import java.io.Serializable;
import java.util.List;

public class RedeemOptions implements Serializable {

    /**
     * All the wrapper fields stay null when the JSON lacks their key, so callers must check before
     * unboxing.
     */
    public Double minRechargeAmount;

    public String countryCode;

    public Services services;

    public String currency;

    /**
     * Gson also fills private fields. With no SerializedName, the expected JSON key is the field
     * name itself.
     */
    private Double maxRechargeAmount;

    public String redeemDesc;

    public String redeemName;


    public String redeemIcon;

    /**
     * Held as a Double, so an integral JSON number such as 2 is read as 2.0.
     */
    public Double redeemType;

    private Boolean paymentEnabled;

    /**
     * Java serialization of this object succeeds only if Services and each Payment in this list
     * are serializable too.
     */
    private List<Payment> payment;

    private String category;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRedeemDesc() {
        return redeemDesc;
    }

    public void setRedeemName(String redeemName) {
        this.redeemName = redeemName;
    }

    public String getRedeemName() {
        return redeemName;
    }

    public void setRedeemDesc(String redeemDesc) {
        this.redeemDesc = redeemDesc;
    }

    public Double getRedeemType() {
        return redeemType;
    }

    public void setRedeemType(Double redeemType) {
        this.redeemType = redeemType;
    }

    public Double getMinRechargeAmount() {
        return minRechargeAmount;
    }

    public void setMinRechargeAmount(Double minRechargeAmount) {
        this.minRechargeAmount = minRechargeAmount;
    }

    public Services getServices() {
        return services;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    public Double getMaxRechargeAmount() {
        return maxRechargeAmount;
    }

    public void setMaxRechargeAmount(Double maxRechargeAmount) {
        this.maxRechargeAmount = maxRechargeAmount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Payment> getPayment() {
        return payment;
    }

    public void setPayment(List<Payment> payment) {
        this.payment = payment;
    }

    /**
     * Returns a Boolean that may be null, so a direct if(getPaymentEnabled()) would throw a
     * NullPointerException when the key was absent.
     */
    public Boolean getPaymentEnabled() {
        return paymentEnabled;
    }

    public void setPaymentEnabled(Boolean paymentEnabled) {
        this.paymentEnabled = paymentEnabled;
    }

    public String getRedeemIcon() {
        return redeemIcon;
    }

    public void setRedeemIcon(String redeemIcon) {
        this.redeemIcon = redeemIcon;
    }

    enum RedeemType {
        ;
    }
}
