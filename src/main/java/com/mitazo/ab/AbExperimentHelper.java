/*
 * Builds a fresh AbExperiment for each lookup from the stored A/B model's attributes and returns
 * null when there is no model, no attributes or no entry for the key; the entry must be a Map.
 */
package com.mitazo.ab;

import com.mitazo.base.db.GenieDb;

import java.util.Map;

public class AbExperimentHelper extends ExperimentHelper {
    @Override
    public Experiment getExperiment(String key) {
        AbModel abModel = GenieDb.getInstance().getAbModel();
        Experiment exp = null;
        if (abModel != null && abModel.getAttributes() != null && abModel.getAttributes().containsKey(key)) {
            exp = new AbExperiment();
            exp.setParams((Map)abModel.getAttributes().get(key));
        }
        return exp;
    }
}
