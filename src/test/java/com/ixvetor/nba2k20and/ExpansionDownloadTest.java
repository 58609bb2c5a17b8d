/*
 * Drives the expansion file download screen through the game activity. Static helpers fill the
 * downloads database and write files of chosen sizes, so the start check and validation see a
 * known state. Private helpers read the screen's static progress dialog and the latest alert. Each
 * test launches the game, answers the start-download prompt and feeds state changes as the service
 * would. It then checks dialog texts, the isDone flag and whether the activity finishes. The other
 * test classes also use placeRecords, placeFile, click and idle.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The download screen lives once per process; each test starts a new one.
        ReflectionHelpers.setStaticField(expansiondownload.class, "THIS", null);
        ReflectionHelpers.setStaticField(expansiondownload.class, "xAPKs", null);
        // Background work runs inline on the calling thread. Its results still reach the screen
        // through the main looper, which is why the tests call idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Download records as the store's answer leaves them: a checked version and name, size pairs. */
    static void placeRecords(Context context, int versionCode, Object... namesAndSizes) {
        SQLiteDatabase db = DownloadsDB.getDB(context).getWritableDatabase();
        // Only the metadata table is emptied, so each call leaves exactly one version row.
        // Download rows from an earlier call in the same test stay.
        db.delete(DownloadsDB.METADATA_TABLE, null, null);
        ContentValues version = new ContentValues();
        version.put(DownloadsDB.VERSION_CODE, versionCode);
        db.insert(DownloadsDB.METADATA_TABLE, null, version);
        // Arguments come in pairs of name then size: (name, 5) makes one row with TOTAL_BYTES 5.
        // An odd count throws ArrayIndexOutOfBoundsException, and a size that is not an Integer
        // throws ClassCastException.
        for (int i = 0; i < namesAndSizes.length; i += 2) {
            ContentValues record = new ContentValues();
            record.put(DownloadsDB.FILE_NAME, (String) namesAndSizes[i]);
            record.put(DownloadsDB.TOTAL_BYTES, (Integer) namesAndSizes[i + 1]);
            db.insert(DownloadsDB.DOWNLOADS_TABLE, null, record);
        }
    }

    /** An expansion file as a finished download leaves it. */
    static File placeFile(Context context, String name, int size) throws IOException {
        // generateSaveFileName gives the path the downloader saves to, so the screen finds the
        // file where a real download would leave it. The bytes are all zero. The tests vary only
        // the length, 5 to match a record and 3 to fail validation.
        File file = new File(Helpers.generateSaveFileName(context, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private String expansionFile(boolean main, int version) {
        return Helpers.getExpansionAPKFileName(app, main, version);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static expansiondownload screen() {
        return expansiondownload.GetDownloader();
    }

    private static Dialog progress() {
        // dialog is a static field of the screen that is not exposed, so it is read by reflection.
        return ReflectionHelpers.getStaticField(expansiondownload.class, "dialog");
    }

    private static boolean progressShown() {
        // Both conditions are required, so a dialog left open with its window hidden counts as not
        // shown.
        return progress().isShowing() && progress().getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    private static String text(int id) {
        return ((TextView) progress().findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a dialog's button and lets its listener run. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private boolean promptShowing() {
        return latest() != null && latest().isShowing()
                && app.getString(R.string.text_prompt_start_download).equals(shadowOf(latest()).getMessage().toString());
    }

    /** Launches the game with the download service bound as the system would bind it. */
    private gameactivity launchWithService(ServiceController<downloadservice> service) {
        // Robolectric returns this binder to any bindService call for the downloadservice
        // component, so the screen talks to the controller's own instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, downloadservice.class), service.get().onBind(null));
        return GameActivityTest.launch().get();
    }

    @Test
    public void promptStartsTheDownloadAndACompletedOneIsValidated() throws IOException {
        ServiceController<downloadservice> service = Robolectric.buildService(downloadservice.class).create();
        placeRecords(app, 1, expansionFile(true, 1), 5);
        launchWithService(service);
        assertTrue(promptShowing());
        assertEquals(0, screen().isDone());

        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // getNextStartedService returns the intent the prompt's positive button sent. Robolectric
        // only records it, so startCommand delivers it to the service by hand.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle();
        assertTrue(progressShown());
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                text(R.id.statusText));

        // A download that got past the licence would leave the file and report completion.
        placeFile(app, expansionFile(true, 1), 5);
        screen().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        // isDone is 1 once a completed file passes validation, and 0 while a download is still
        // needed.
        assertEquals(1, screen().isDone());
        assertFalse(progressShown());
        assertEquals(app.getString(R.string.text_validation_complete), text(R.id.statusText));
    }

    @Test
    public void cancelOnThePromptExitsTheGame() {
        gameactivity game = GameActivityTest.launch().get();
        // The negative button on the start prompt finishes the game activity.
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void startCheckPromptsForAnotherVersionOrAMissingFileOnly() throws IOException {
        // The app's version code is 1, so records checked against version 2 count as stale and the
        // prompt shows even though the file is present.
        placeRecords(app, 2, expansionFile(true, 2), 5);
        placeFile(app, expansionFile(true, 2), 5);
        GameActivityTest.launch();
        assertTrue(promptShowing());

        // With the version now matching but no version 1 main file on disk, the prompt shows
        // again.
        placeRecords(app, 1);
        GameActivityTest.launch();
        assertTrue(promptShowing());
        assertEquals(0, screen().isDone());

        // After the reset, latest() is null unless this launch shows a new alert.
        ShadowAlertDialog.reset();
        // Once the version 1 main file exists, the launch shows no alert and the screen is done at
        // once.
        placeFile(app, expansionFile(true, 1), 5);
        GameActivityTest.launch();
        assertEquals(null, latest());
        assertEquals(1, screen().isDone());
    }

    @Test
    public void failedValidationDeletesTheFilesAndPromptsAgain() throws IOException {
        placeRecords(app, 1, expansionFile(true, 1), 5);
        gameactivity game = launchWithService(Robolectric.buildService(downloadservice.class).create());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // A file of 3 bytes against a record of 5 must fail validation.
        File wrong = placeFile(app, expansionFile(true, 1), 3);

        screen().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertFalse(wrong.exists());
        assertEquals(app.getString(R.string.text_validation_failed), text(R.id.statusText));
        assertEquals(app.getString(R.string.text_button_resume), text(R.id.pauseButton));
        assertTrue(promptShowing());
        // The retry prompt was shown just before the new start prompt, so it is second to last in
        // the shown list while the start prompt is the latest.
        AlertDialog retry = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.text_prompt_retry_download), shadowOf(retry).getMessage());
        // Declining the retry exits the game just as declining the first prompt does.
        click(retry, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void completionWithoutRecordsShowsTheNoMatchDialogThatExits() {
        gameactivity game = GameActivityTest.launch().get();
        // With no records, completion finds nothing to validate, and the screen shows the no-match
        // alert.
        screen().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertEquals(app.getString(R.string.text_nomatch_data), shadowOf(latest()).getMessage());
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void recordNamesGiveMainAndPatchVersions() throws IOException {
        // The main record has no size and is skipped; the patch record decides.
        placeRecords(app, 1, expansionFile(true, 3), 0, expansionFile(false, 4), 5);
        placeFile(app, expansionFile(false, 4), 5);
        GameActivityTest.launch();
        screen().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertEquals(1, screen().isDone());
    }

    @Test
    public void dashboardShowsProgressAndControlsTheService() {
        ServiceController<downloadservice> service = Robolectric.buildService(downloadservice.class).create();
        gameactivity game = launchWithService(service);
        click(latest(), AlertDialog.BUTTON_POSITIVE);

        screen().onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        // Total 3,000,000 bytes, 1,500,000 done, 90,000 ms left, 2.048 bytes per ms. That gives 50
        // percent, 1.43 of 2.86 MB at 1,048,576 bytes each, 2.048 × 1000 / 1024 = 2.00 KB/s, and
        // 90 s = 0:01:30. The bar's 5859 is 1,500,000 / 256 rounded down.
        screen().onDownloadProgress(new DownloadProgressInfo(3_000_000, 1_500_000, 90_000, 2.048f));
        assertEquals("50", text(R.id.progressAsPercentage));
        assertEquals("1.43MB / 2.86MB", text(R.id.progressAsFraction));
        assertEquals("2.00 KB/s", text(R.id.progressAverageSpeed));
        assertEquals("Time remaining: 0:01:30", text(R.id.progressTimeRemaining));
        assertEquals(5859, ((ProgressBar) progress().findViewById(R.id.progressBar)).getProgress());

        // Pause goes to the service, which reports itself paused.
        assertEquals(app.getString(R.string.text_button_pause), text(R.id.pauseButton));
        // The state text changes only after idle, once the service has answered the pause through
        // the messenger.
        progress().findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request),
                text(R.id.statusText));
        assertEquals(app.getString(R.string.text_button_resume), text(R.id.pauseButton));

        // Without Wi-Fi: the cellular choice replaces the dashboard.
        screen().onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.GONE, progress().findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.VISIBLE, progress().findViewById(R.id.approveCellular).getVisibility());
        progress().findViewById(R.id.wifiSettingsButton).performClick();
        // The Wi-Fi settings button opens the system Wi-Fi settings screen from the game activity.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // Choosing cellular hides the choice at once. The service's answer arrives only after the
        // looper is idled.
        progress().findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, progress().findViewById(R.id.approveCellular).getVisibility());
        idle();
        // The service continued: it asked the licence server again, which refused again.
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                text(R.id.statusText));
    }
}
