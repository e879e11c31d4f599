/*
 * Mutable, serializable holder for three strings: the begin-step ids, the end-step ids and a URL.
 * Nothing is checked or parsed, so each field stays null until its setter is called.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

public class StepJsonModel implements Serializable {
    private String examBeginStepIds;
    private String examEndStepIds;
    private String url;

    public String getExamBeginStepIds() {
        return examBeginStepIds;
    }

    public void setExamBeginStepIds(String examBeginStepIds) {
        this.examBeginStepIds = examBeginStepIds;
    }

    public String getExamEndStepIds() {
        return examEndStepIds;
    }

    public void setExamEndStepIds(String examEndStepIds) {
        this.examEndStepIds = examEndStepIds;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Every field is printed inside single quotes, so a null field prints as 'null' and an
        // empty one as ''.
        return "StepJsonModel{" +
                "examBeginStepIds='" + examBeginStepIds + '\'' +
                ", examEndStepIds='" + examEndStepIds + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

}
