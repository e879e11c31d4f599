/*
 * Wraps a single map from String keys to values of any type, held under the name li.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.Map;

public class JsonModel implements Serializable {
    /**
     * li has no access modifier, so classes in this package can read or replace it directly as
     * well as through the accessors.
     */
    Map<String, Object> li;

    public Map<String, Object> getLi() {
        return li;
    }

    public void setLi(Map<String, Object> li) {
        this.li = li;
    }

    @Override
    public String toString() {
        return "JsonModel{" +
                "li=" + li +
                '}';
    }
}
