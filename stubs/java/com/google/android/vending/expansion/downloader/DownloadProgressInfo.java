/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): the progress the
 * service reports, in bytes, milliseconds and bytes per millisecond.
 */
package com.google.android.vending.expansion.downloader;

import java.io.Serializable;

/**
 * Serializable here; the library's class is Parcelable instead.
 */
public class DownloadProgressInfo implements Serializable {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
