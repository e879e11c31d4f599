/*
 * Read-only question record: typeCode and typeName give its kind, analysis and readAudioUrl add
 * extra material, and detailInfo holds type-specific data as a generic map.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.Map;

// question = JSON of a StringQuestionModel
public class QuestionModel implements Serializable {
    private String question;
    private String typeCode;
    private String typeName;
    private String analysis;
    private String readAudioUrl;
    /**
     * Serializing a QuestionModel also writes this map, so its values must be serializable.
     */
    private Map<String, Object> detailInfo;

    public String getQuestion() { return question; }
    public String getTypeCode() { return typeCode; }
    public String getTypeName() { return typeName; }
    public String getAnalysis() { return analysis; }
    public String getReadAudioUrl() { return readAudioUrl; }
    public Map<String, Object> getDetailInfo() { return detailInfo; }
}
