/*
 * Stand-in for the Localytics library's lifecycle callbacks (see Localytics.java): it counts the
 * activity lifecycle events it is registered for and logs them while logging is enabled.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Counts every lifecycle callback except save-instance-state in mEvents and logs the package and
 * activity name while Localytics logging is enabled; it opens no session and sends nothing.
 */
public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context mContext;
    private int mEvents;

    public LocalyticsActivityLifecycleCallbacks(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * How many lifecycle events have been seen.
     */
    public int getEventCount() {
        return mEvents;
    }

    private void count(String event, Activity activity) {
        mEvents++;
        if (Localytics.isLoggingEnabled()) {
            Log.d("Localytics", mContext.getPackageName() + ": " + activity.getLocalClassName() + " " + event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        count("created", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        count("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        count("resumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        count("paused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        count("stopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        count("destroyed", activity);
    }
}
