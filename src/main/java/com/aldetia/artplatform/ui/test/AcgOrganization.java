/*
 * Plain mutable holder for one organization's id, display name and logo location. The selection
 * activity builds it from server data, and the list adapter reads it.
 */
package com.aldetia.artplatform.ui.test;

public class AcgOrganization {
    /**
     * Kept as text. The activity fills it from an integer server id, so 12 is stored as "12".
     */
    private String id;

    private String name;

    /**
     * Null or empty means no logo, and the adapter then hides the row's image.
     */
    private String orgAppLogo;

    public AcgOrganization(String id, String name, String orgAppLogo) {
        this.id = id;
        this.name = name;
        this.orgAppLogo = orgAppLogo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgAppLogo() {
        return orgAppLogo;
    }

    public void setOrgAppLogo(String orgAppLogo) {
        this.orgAppLogo = orgAppLogo;
    }

    @Override
    public String toString() {
        return "AcgOrganization{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", orgAppLogo='" + orgAppLogo + '\'' +
                '}';
    }
}
