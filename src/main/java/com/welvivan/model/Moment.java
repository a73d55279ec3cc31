package com.welvivan.model;

import java.io.Serializable;

/**
 * One step of an offer (install, open, data use, retention...), as listed in AppMessage.moments.
 * name says what the step asks for; status where it stands: "install" (to claim and install),
 * "open", "pending" (done, waiting for the reward, offerExpiryTime counts down) or "complete".
 */
public class Moment implements Serializable {

    private String name;
    private String status;
    private String desc;
    private String pagerBtnTxt;
    private String action;
    private String actionUrl;
    private Double value = 0.0;
    private Double dataTarget = 0.0;
    private Boolean daily;
    private String offerExpiryTime;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getPagerBtnTxt() {
        return pagerBtnTxt;
    }

    /**
     * Open priority such as "app~external"; null means the offer's default.
     */
    public String getAction() {
        return action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Double getValue() {
        return value;
    }

    public Double getDataTarget() {
        return dataTarget;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" time the pending step started.
     */
    public String getOfferExpiryTime() {
        return offerExpiryTime;
    }

    public boolean isCompletedMoment() {
        return "complete".equalsIgnoreCase(status);
    }

    public boolean isPendingMoment() {
        return "pending".equalsIgnoreCase(status);
    }

    public boolean isOpenMoment() {
        return "open".equalsIgnoreCase(name);
    }

    public boolean isDataMoment() {
        return "data".equalsIgnoreCase(name);
    }

    public boolean isRetentionMoment() {
        return "retention".equalsIgnoreCase(name);
    }

    /**
     * A data step whose target applies per day (checked against today's user moment).
     */
    public boolean isDailyDataMoment() {
        return isDataMoment() && Boolean.TRUE.equals(daily);
    }
}
