/*
 * Single-method callback that ExamQuestionSelectView calls with a question's running index when
 * its tile is tapped.
 */
package com.aldetia.artplatform.ui.newexam;

public interface ExamQuestionSelectCallback {
    void onQuestionSelectCallback(int examNumber);
}
