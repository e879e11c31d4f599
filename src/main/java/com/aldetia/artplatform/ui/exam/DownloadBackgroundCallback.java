/*
 * Callbacks reporting a download's speed-test progress, ongoing progress with speed, completion,
 * and failure.
 */
package com.aldetia.artplatform.ui.exam;

public interface DownloadBackgroundCallback {
    void onDownloadingSpeedTestCallback(int progress);
    void onDownloadingCallback(int progress,int speed);
    void onDownloadingFinishCallback();
    void onDownloadingOnFailureCallback();
}
