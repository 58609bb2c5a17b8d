/*
 * Stand-in for the store's licence server, which is not rebuilt: it refuses every licence check,
 * answering later on the main thread as a server's answer would arrive.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class LicenseServer {
    /**
     * Asks whether this app, signed for publicKey, is licensed; onRefused runs with the answer.
     */
    static void check(String packageName, String publicKey, byte[] salt, Runnable onRefused) {
        Log.d("LicenseServer", "licence check for " + packageName + ": refused");
        new Handler(Looper.getMainLooper()).post(onRefused);
    }
}
