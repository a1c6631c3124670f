/*
 * Callbacks for a download's start, progress, completion and failure.
 */
package com.vallator.dvr.network.download;

public interface DownloadListener {
    void onDownloadStart();

    void onProgress(int progress);

    void onDownloadComplete();

    void onDownloadFailed();
}
