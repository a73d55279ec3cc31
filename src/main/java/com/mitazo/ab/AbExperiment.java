/*
 * Answers typed lookups from one experiment's params map, where each value is stored as a string
 * and parsed on every call; a missing key returns null.
 */
package com.mitazo.ab;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AbExperiment extends Experiment {
    private Map<String, Object> params;

    @Override
    public String getStringValue(String key) {
        // Values are cast to String, so a value of another type throws ClassCastException; params
        // must be set first, or get throws NullPointerException.
        return (String)params.get(key);
    }

    @Override
    public Number getNumberValue(String key) {
        String strValue = (String)params.get(key);
        return strValue != null ? Double.parseDouble(strValue) : null;
    }

    @Override
    public Integer getIntegerValue(String key) {
        String strValue = (String)params.get(key);
        // "5" parses, but "5.0" throws NumberFormatException.
        return strValue != null ? Integer.parseInt(strValue) : null;
    }

    @Override
    public Double getDoubleValue(String key) {
        String strValue = (String)params.get(key);
        return strValue != null ? Double.parseDouble(strValue) : null;
    }

    @Override
    public Boolean getBooleanValue(String key) {
        String strValue = (String)params.get(key);
        return strValue != null ? Boolean.parseBoolean(strValue) : null;
    }

    @Override
    public List getList(String key) {
        String strValue = (String)params.get(key);
        // "~" separates the items, so "a~b~c" gives [a, b, c] as a fixed-size list.
        return strValue != null ? Arrays.asList(strValue.split("~")) : null;
    }

    @Override
    public Map getParams() {
        return params;
    }
    @Override
    public void setParams(Map params) {
        this.params = params;
    }
}
