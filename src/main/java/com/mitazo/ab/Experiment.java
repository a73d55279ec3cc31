/*
 * Contract for one experiment's typed lookups: setParams supplies the map, and each getter reads
 * its given key; the A/B implementation returns null for an absent key.
 */
package com.mitazo.ab;

import java.util.List;
import java.util.Map;

public abstract class Experiment {
    public abstract String getStringValue(String key);
    public abstract Number getNumberValue(String key);
    public abstract Integer getIntegerValue(String key);
    public abstract Double getDoubleValue(String key);
    public abstract Boolean getBooleanValue(String key);
    public abstract List getList(String key);
    public abstract void setParams(Map params);
    public abstract Map getParams();
}
