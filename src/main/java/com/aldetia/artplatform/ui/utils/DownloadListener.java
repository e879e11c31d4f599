/*
 * Callbacks for the progress, failure and success of a download.
 */
package com.aldetia.artplatform.ui.utils;

/** Progress of a file download, reported by the downloader to itself. */
public interface DownloadListener {
    void onDownloading(int progress);

    void onDownloadFailed();

    void onDownloadSuccess();
}
