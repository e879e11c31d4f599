/*
 * Serializable organization record whose id, name and orgAppLogo are set once in the constructor
 * and have no setters, so it cannot change afterwards.
 */
package com.aldetia.artplatform.ui.home;

import java.io.Serializable;

public class Organization implements Serializable {
    private String id;
    private String name;
    private String orgAppLogo;

    public Organization(String id, String name, String orgAppLogo) {
        this.id = id;
        this.name = name;
        this.orgAppLogo = orgAppLogo;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getOrgAppLogo() { return orgAppLogo; }
}
