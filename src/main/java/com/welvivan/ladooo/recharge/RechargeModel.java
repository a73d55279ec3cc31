/*
 * Gson fills this holder from JSON; it carries the redemption type names and the RedeemOptions for
 * each redemption, and is Serializable.
 */
package com.welvivan.ladooo.recharge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RechargeModel implements Serializable{

    /**
     * The JSON key redemption_types maps here; redemptions has no annotation, so its key is the
     * field name.
     */
    @SerializedName("redemption_types")
    public List<String> rechargeTypes;

    public List<RedeemOptions> redemptions;

    public List<String> getRechargeTypes() {
        return rechargeTypes;
    }

    public void setRechargeTypes(List<String> rechargeTypes) {
        this.rechargeTypes = rechargeTypes;
    }

    public List<RedeemOptions> getRedemptions() {
        return redemptions;
    }

    public void setRedemptions(List<RedeemOptions> redemptions) {
        this.redemptions = redemptions;
    }

}
