package com.welvivan.ladooo.recharge;

import java.io.Serializable;

/**
 * One telecom circle of a redeem option's services. circleStatus "0" marks an inactive circle.
 */
public class Circles implements Serializable {

    private String circleId;
    private String circleCode;
    private String circleDisplayName;
    private String circleStatus;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public String getCircleDisplayName() {
        return circleDisplayName;
    }

    public String getCircleStatus() {
        return circleStatus;
    }
}
