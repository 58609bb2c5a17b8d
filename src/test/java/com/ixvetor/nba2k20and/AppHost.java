/*
 * Runs the app inside Robolectric from a plain main method. main hands this class to JUnit. The
 * single test finds the launcher activity through the package manager, cuts the network off,
 * drives the activity to resumed and drains the main looper. It then prints the screen's name and
 * each alert dialog still showing, with its title, message and labelled buttons. The exit status
 * is 0 only when the run had no failure, and each failure's stack trace goes to standard error
 * first. The other test classes share offline.
 */
package com.ixvetor.nba2k20and;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: Robolectric hosts the app. Not a test; run by the README's start command. It launches
 * the manifest's launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        // JUnitCore honours the RunWith annotation, so the test still runs inside Robolectric's
        // sandbox.
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host has no network here, so Mixpanel keeps its queue instead of sending it. */
    static void offline() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A Wi-Fi network in the DISCONNECTED state makes the connectivity service report no
        // connection to anyone who asks.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry. asSubclass throws
        // ClassCastException at once if it is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Must come before the launch, because code run during create could otherwise see a
        // connection.
        offline();
        Robolectric.buildActivity(launcher, launch).create().start().resume();
        // Idling runs everything the lifecycle posted, such as dialogs shown from handlers, before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen: " + launcher.getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("== dialog: " + shadowOf(alert).getTitle());
                System.out.println("   " + shadowOf(alert).getMessage());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    // A button the dialog never set is either null or blank, and it is left out of
                    // the output.
                    if (button != null && button.getText().length() > 0) {
                        System.out.println("   [" + button.getText() + "]");
                    }
                }
            }
        }
    }
}
