package com.welvivan.ladooo.recharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Operators and circles a redeem option serves. operatorCirclesMap is keyed
 * "operatorId_circleId"; a value of "0" marks that pair as unavailable.
 */
public class Services implements Serializable {

    private List<Operators> operators = new ArrayList<Operators>();
    private List<Circles> circles = new ArrayList<Circles>();
    private Map<String, String> operatorCirclesMap;

    public List<Operators> getOperators() {
        return operators;
    }

    public List<Circles> getCircles() {
        return circles;
    }

    public Map<String, String> getOperatorCirclesMap() {
        return operatorCirclesMap;
    }
}
