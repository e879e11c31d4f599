/*
 * One element of a rich-text question; its content is read-only.
 */
package com.aldetia.artplatform.ui.model;

public class StringQuestionElementModel {
    private String content;

    public String getContent() { return content; }
}
