/*
 * Fixed id and name of a chosen exam, Serializable so it can travel inside a serialized
 * EntryFormModel.
 */
package com.aldetia.artplatform.ui.home;

import java.io.Serializable;

public class ChoiceExam implements Serializable {
    private String id;
    private String name;

    public ChoiceExam(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
