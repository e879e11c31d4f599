/*
 * Describes one menu entry by type, position and title, plus its list of steps. It has only
 * getters, so its fields stay null or 0 until they are filled from outside.
 */
package com.aldetia.artplatform.ui.test.rtc;

import com.aldetia.artplatform.ui.result.Steps;
import java.util.ArrayList;

// One live-room menu entry
public class MenuConfigResult {
    private String type;
    private int index;
    private String title;
    private ArrayList<Steps> steps;

    public String getType() { return type; }
    public int getIndex() { return index; }
    public String getTitle() { return title; }
    public ArrayList<Steps> getSteps() { return steps; }
}
