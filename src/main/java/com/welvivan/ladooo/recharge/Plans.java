package com.welvivan.ladooo.recharge;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plans lookup result. plans maps a category title (e.g. "Voucher") to its plan rows; status is
 * "success" or "error", enable says whether the amount may be typed freely.
 */
public class Plans implements Serializable {

    private String status;
    private Boolean enable;
    private Integer suggestedAmount = 0;
    private String errorMsg;
    private Map<String, List<Map>> plans = new LinkedHashMap<String, List<Map>>();

    public String getStatus() {
        return status;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Integer getSuggestedAmount() {
        return suggestedAmount;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Map<String, List<Map>> getPlans() {
        return plans;
    }
}
