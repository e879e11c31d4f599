/*
 * Holds one selectable test type: an id, a display name, and two int ids named for a background
 * and an icon. The constructor sets all four and setters can change them, with a toString listing
 * every field for logging. No value is checked here; each is stored exactly as given.
 */
package com.aldetia.artplatform.ui.test;

public class TestTypeSelect {
    private String id;
    private String name;
    private int imageBgId;
    private int imageIconId;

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

    public int getImageBgId() {
        return imageBgId;
    }

    public void setImageBgId(int imageBgId) {
        this.imageBgId = imageBgId;
    }

    public int getImageIconId() {
        return imageIconId;
    }

    public void setImageIconId(int imageIconId) {
        this.imageIconId = imageIconId;
    }

    public TestTypeSelect(String id, String name, int imageBgId, int imageIconId) {
        this.id = id;
        this.name = name;
        this.imageBgId = imageBgId;
        this.imageIconId = imageIconId;
    }

    @Override
    public String toString() {
        return "TestTypeSelect{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageBgId=" + imageBgId +
                ", imageIconId=" + imageIconId +
                '}';
    }
}
