/*
 * Serializable wrapper around one map from string keys to StepListModel values. The map is stored
 * as passed and is null until setMap is called. The put method leaves the map untouched.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.Map;

public class StepMapModel implements Serializable {
    private Map<String, StepListModel> map;

    public Map<String, StepListModel> getMap() {
        return map;
    }

    public void setMap(Map<String, StepListModel> map) {
        this.map = map;
    }

    public void put(String key, StepListModel stepListModel) {

    }

    @Override
    public String toString() {
        return "StepMapModel{" +
                "map=" + map +
                '}';
    }
}
