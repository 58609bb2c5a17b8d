/*
 * Stand-in for FMOD's Java class (org.fmod.FMOD), which no package registry serves. The sound
 * engine itself is native; this keeps the context it is given between init and close.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context gContext;

    public static void init(Context context) {
        gContext = context;
    }

    public static void close() {
        gContext = null;
    }

    /**
     * True between init and close.
     */
    public static boolean isInitialized() {
        return gContext != null;
    }
}
