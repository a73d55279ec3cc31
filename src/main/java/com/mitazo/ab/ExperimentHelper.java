/*
 * getHelper returns a new AbExperimentHelper on every call.
 */
package com.mitazo.ab;

public abstract class ExperimentHelper {
    public abstract Experiment getExperiment(String key);

    public static ExperimentHelper getHelper() {
        return new AbExperimentHelper();
    }
}
