/*
 * The outer class has no fields and does not extend BaseResult; only its Serializable Data, an id
 * and name pair, carries values.
 */
package com.aldetia.artplatform.ui.result;

import java.io.Serializable;

public class AcgSubjectListResult {

    public static class Data implements Serializable {
        private int id;
        private String name;

        public int getId() { return id; }
        public String getName() { return name; }
    }
}
