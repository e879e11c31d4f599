/*
 * Reply whose data lists levels. LevelList has the same id and levelName as LevelModel but is
 * Serializable instead of a picker entry.
 */
package com.aldetia.artplatform.ui.result;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelResult extends BaseResult {
    private ArrayList<LevelList> data;

    public ArrayList<LevelList> getData() { return data; }

    public static class LevelList implements Serializable {
        private int id;
        private String levelName;

        public int getId() { return id; }
        public String getLevelName() { return levelName; }
    }
}
