/*
 * Read-only: msg holds the text, and element holds the list of elements its placeholders refer to.
 */
package com.aldetia.artplatform.ui.model;

import java.util.ArrayList;

// Rich text: msg with {..} placeholders for the element images
public class StringQuestionModel {
    private String msg;
    private ArrayList<StringQuestionElementModel> element;

    public String getMsg() { return msg; }
    public ArrayList<StringQuestionElementModel> getElement() { return element; }
}
