/*
 * Wraps the broadcast messages in a list field that is read-only once built.
 */
package com.aldetia.artplatform.ui.test.rtc;

import java.util.ArrayList;

public class BoardCastListResult {
    private ArrayList<BoardcastModel> list;

    public ArrayList<BoardcastModel> getList() { return list; }
}
