/*
 * Two read-only strings with no constructor or setters, so nothing in this class fills them.
 */
package com.aldetia.artplatform.ui.test.rtc;

// An audio announcement to play
public class AduioModel {
    private String fileUri;
    private String content;

    public String getFileUri() { return fileUri; }
    public String getContent() { return content; }
}
