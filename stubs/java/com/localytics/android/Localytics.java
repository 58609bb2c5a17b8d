/*
 * Stand-in for the Localytics analytics library, which no package registry serves. An analytics
 * service is not rebuilt here: this keeps the settings the app makes.
 */
package com.localytics.android;

public final class Localytics {
    private static volatile boolean sLoggingEnabled = true;
    private static volatile boolean sPushDisabled = false;

    private Localytics() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    public static void setPushDisabled(boolean disabled) {
        sPushDisabled = disabled;
    }

    public static boolean isPushDisabled() {
        return sPushDisabled;
    }
}
