package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

/**
 * Server reply listing majors, where each major also holds its list of levels.
 */
public class SubjectResultV1 extends BaseResult {
    private ArrayList<MajorList> data;

    public ArrayList<MajorList> getData() { return data; }

    /**
     * Adds levelList to the inherited AcgSubjectListResult.Data fields. This is the only result
     * type here with a setter, so the level list can be replaced after the object is built.
     */
    public static class MajorList extends AcgSubjectListResult.Data {
        private ArrayList<LevelResult.LevelList> levelList;

        public ArrayList<LevelResult.LevelList> getLevelList() { return levelList; }
        public void setLevelList(ArrayList<LevelResult.LevelList> levelList) { this.levelList = levelList; }
    }
}
