/*
 * Notified by RecordFaceDetect on the start button press and at the step's two possible endings.
 */
package com.aldetia.artplatform.ui.test;

public interface RecordFaceDetectCallback {
    void onFaceDetectStartCallback();
    void onFaceDetectSkipCallback();
    void onFaceDetectCantSkipCallback();
}
