/*
 * Picker entry for a level: the wheel shows levelName, and id identifies the choice.
 */
package com.aldetia.artplatform.ui.model;

import com.contrarywind.interfaces.IPickerViewData;

public class LevelModel implements IPickerViewData {
    private int id;
    private String levelName;

    public String getPickerViewText() { return levelName; }
    public int getId() { return id; }
    public String getLevelName() { return levelName; }
}
