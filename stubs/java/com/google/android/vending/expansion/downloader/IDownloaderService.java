/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): what a client
 * asks of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's requestAbortDownload and requestDownloadStatus.
 */
public interface IDownloaderService {
    /**
     * Lets the download use mobile data.
     */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Names the messenger the service reports state and progress to.
     */
    void onClientUpdated(Messenger clientMessenger);
}
