package com.ixvetor.nba2k20and;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

/**
 * Registers the Activity Lifecycle callbacks
 * and initializes the tracking libraries on application start.
 */

public class globalapplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Adjust is configured in Application.onCreate so it exists before any activity calls
        // Adjust.onResume. ASSERT is its most restrictive level.
        String adjustAppToken = "YOUR_ADJUST_APP_TOKEN";
        String adjustEnvironment = "sandbox";
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, adjustEnvironment);
        config.setLogLevel(LogLevel.ASSERT);
        Adjust.onCreate(config);

        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));
        // Localytics settings run on a separate thread so onCreate doesn't wait on them. The
        // lifecycle callbacks are registered first, on the main thread.
        new Thread() {
            @Override
            public void run() {
                // Specify whether or not to print error messages to LogCat.
                Localytics.setLoggingEnabled(false);
                // Disable push messaging if it is still enabled
                if (!Localytics.isPushDisabled()) {
                    Localytics.setPushDisabled(true);
                }
            }
        }.start();
    }
}
