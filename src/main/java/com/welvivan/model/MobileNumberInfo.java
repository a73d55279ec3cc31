package com.welvivan.model;

import java.io.Serializable;

/**
 * Number lookup result: sts is "success" when the number was recognised, oparatorId the
 * operator's id and opeartorCircle the circle code (field names as the lookup service spells them).
 */
public class MobileNumberInfo implements Serializable {

    private String sts;
    private String oparatorId;
    private String opeartorCircle;

    public String getSts() {
        return sts;
    }

    public String getOparatorId() {
        return oparatorId;
    }

    public String getOpeartorCircle() {
        return opeartorCircle;
    }
}
