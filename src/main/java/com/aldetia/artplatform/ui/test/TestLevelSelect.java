/*
 * Holds one selectable level for TestLevelSelectAdapter: an id, a display name, a background
 * resource id, a time and a zip URL, all set by the constructor, with getters, setters and a
 * toString for logging. The adapter parses time with Integer.parseInt, so it must be an integer
 * string.
 */
package com.aldetia.artplatform.ui.test;

public class TestLevelSelect {
    private String id;
    private String name;
    private int imageBgId;
    /**
     * Minutes as text; the adapter treats "-1" as no time limit.
     */
    private String time;
    private String zipUrl;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public TestLevelSelect(String id, String name, int imageBgId, String time, String zipUrl) {
        this.id = id;
        this.name = name;
        this.imageBgId = imageBgId;
        this.time = time;
        this.zipUrl = zipUrl;
    }

    @Override
    public String toString() {
        return "TestLevelSelect{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageBgId=" + imageBgId +
                ", time='" + time + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                '}';
    }
}
