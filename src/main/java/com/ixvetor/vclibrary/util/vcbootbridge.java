/*
 * Java half of the link to native code. Static flags hold the storage permission answer so native
 * code can poll it, and a static field points at the newest bridge. The native methods carry
 * activity results, dialog choices, game exit and expansion file validation into the engine. Each
 * construction replaces the shared instance, so an older activity's bridge can no longer be
 * reached through getInstance.
 */
package com.ixvetor.vclibrary.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Java side of the bridge to the native engine. The engine reads the permission answer stored
 * here and implements the native methods.
 */
public class vcbootbridge {
    private static vcbootbridge Instance;
    /**
     * Both flags start false and change only through the setters. Received says an answer arrived
     * and granted says what it was, so granted means nothing until received is true.
     */
    private static boolean sPermissionGranted = false;
    private static boolean sPermissionReceived = false;

    // The activity the engine runs in; the engine finishes it to exit the game.
    private final Activity mActivity;

    public vcbootbridge(Activity activity) {
        mActivity = activity;
        // The last bridge constructed wins, and nothing in this class clears the field.
        Instance = this;
    }

    /**
     * The bridge of the newest game activity, or null before the first one is created.
     */
    public static vcbootbridge getInstance() {
        return Instance;
    }

    public static void setPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public static void setPermissionReceived(boolean received) {
        sPermissionReceived = received;
    }

    public static boolean isPermissionGranted() {
        return sPermissionGranted;
    }

    public static boolean isPermissionReceived() {
        return sPermissionReceived;
    }

    public static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * addr is the engine's callback for the chosen button, as given to showDialogYesNo or
     * showDialogOK.
     */
    public static native void nativeOnSystemDialogResult(long addr);

    public native void nativeExitGame();

    /**
     * After this call, nativeValidateBinFile refuses even a readable file, as GameActivityTest
     * checks after destroy.
     */
    public native void nativeCancelValidatingBinFile();

    /**
     * True when the expansion file at path holds the game's data.
     */
    public native boolean nativeValidateBinFile(String path);
}
