/*
 * Read-only picker entry for a major, shown by name, whose levelList holds the LevelModel entries
 * that belong under it.
 */
package com.aldetia.artplatform.ui.model;

import com.contrarywind.interfaces.IPickerViewData;
import java.util.ArrayList;

public class MajorModel implements IPickerViewData {
    private int id;
    private String name;
    private ArrayList<LevelModel> levelList;

    public String getPickerViewText() { return name; }
    public int getId() { return id; }
    public String getName() { return name; }
    public ArrayList<LevelModel> getLevelList() { return levelList; }
}
