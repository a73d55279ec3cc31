package com.mitazo.ab;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The A/B config: experiment key to its parameters, each parameter value a String
 * ("true"/"false" for booleans, "a~b~c" for lists).
 */
public class AbModel implements Serializable {

    private final HashMap<String, Map<String, Object>> attributes;

    public AbModel(HashMap<String, Map<String, Object>> attributes) {
        this.attributes = attributes;
    }

    public Map getAttributes() {
        return attributes;
    }
}
