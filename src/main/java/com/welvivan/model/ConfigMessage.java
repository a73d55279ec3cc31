/*
 * Maps experiment names to Experiment settings for one user id; getExperiment returns the stored
 * entry or the caller's default when the name is not a key.
 */
package com.welvivan.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfigMessage implements Serializable {

    private Map<String, Experiment> experiments = new HashMap<String, Experiment>();

    private String userId;

    public Map<String, Experiment> getExperiments() {
        return experiments;
    }

    public void setExperiments(Map<String, Experiment> experiments) {
        this.experiments = experiments;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean exists(String experimentName) {
        return experiments.containsKey(experimentName);
    }

    /**
     * Because exists tests the key, a name mapped to null returns null rather than the default.
     */
    public Experiment getExperiment(String experimentName, Experiment defaultExpt) {
        return exists(experimentName) ? experiments.get(experimentName) : defaultExpt;
    }

}
