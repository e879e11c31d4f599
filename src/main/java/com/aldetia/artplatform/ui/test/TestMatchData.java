/*
 * Application subclass holding one shared list, exposed through getB and setB; onCreate starts it
 * empty before the superclass runs.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Application;

import java.util.ArrayList;

public class TestMatchData extends Application {
    private ArrayList matchList;

    public ArrayList getB() {
        return matchList;
    }

    public void setB(ArrayList matchList) {
        this.matchList = matchList;
    }

    @Override
    public void onCreate() {
        matchList = new ArrayList();
        super.onCreate();
    }
}
