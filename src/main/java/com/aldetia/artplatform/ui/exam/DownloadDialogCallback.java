/*
 * Declares one callback for an implementer to receive when a download is cancelled.
 */
package com.aldetia.artplatform.ui.exam;

public interface DownloadDialogCallback {
    void onDownloadCancelCallback();
}
