package com.welvivan.ladooo.recharge;

import java.io.Serializable;

/**
 * One operator of a redeem option's services. operatorStatus "0" marks an inactive operator;
 * param1 holds the operator's fee percentage as text.
 */
public class Operators implements Serializable {

    private String operatorId;
    private String operatorCode;
    private String operatorDisplayName;
    private String operatorStatus;
    private String imageUrl;
    private String param1;

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getOperatorDisplayName() {
        return operatorDisplayName;
    }

    public String getOperatorStatus() {
        return operatorStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getParam1() {
        return param1;
    }
}
