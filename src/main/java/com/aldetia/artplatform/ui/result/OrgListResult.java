/*
 * Server reply whose data is a bare array of organisations, not an object wrapping a list.
 */
package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

public class OrgListResult extends BaseResult {
    private ArrayList<Org> data;

    public ArrayList<Org> getData() { return data; }

    /**
     * Each organisation has a numeric id, a display name and a logo string for the app.
     */
    public static class Org {
        private int id;
        private String name;
        private String orgAppLogo;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getOrgAppLogo() { return orgAppLogo; }
    }
}
