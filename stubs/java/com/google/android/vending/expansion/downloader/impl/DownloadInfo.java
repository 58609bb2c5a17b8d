/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): one expansion
 * file the store names for this version of the app.
 */
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
    public final String mFileName;
    public final long mTotalBytes;

    public DownloadInfo(String fileName, long totalBytes) {
        mFileName = fileName;
        mTotalBytes = totalBytes;
    }
}
