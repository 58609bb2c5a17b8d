/*
 * Checks that launching the app under Robolectric yields a globalapplication whose start sets
 * Localytics push to disabled and logging to off. It also checks that the Localytics lifecycle
 * callbacks the app registers count 3 events once an inputactivity is created, started and
 * resumed.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    @Test
    public void appStartConfiguresTrackingLibraries() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof globalapplication);

        // Localytics settings are made on a thread of their own.
        for (int i = 0; i < 100 && !Localytics.isPushDisabled(); i++) {
            Thread.sleep(20);
        }
        assertTrue(Localytics.isPushDisabled());
        assertFalse(Localytics.isLoggingEnabled());

        // Reads the Application's private list of registered lifecycle callbacks by reflection and
        // keeps the last Localytics one. If none is registered, localytics stays null and the
        // final assertion fails with a NullPointerException, not an assertion error.
        List<Object> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        LocalyticsActivityLifecycleCallbacks localytics = null;
        for (Object callback : callbacks) {
            if (callback instanceof LocalyticsActivityLifecycleCallbacks) {
                localytics = (LocalyticsActivityLifecycleCallbacks) callback;
            }
        }
        Intent input = new Intent(app, inputactivity.class).putExtra("IsAllowableString", true);
        Robolectric.buildActivity(inputactivity.class, input).create().start().resume();
        assertEquals(3, localytics.getEventCount());
    }
}
