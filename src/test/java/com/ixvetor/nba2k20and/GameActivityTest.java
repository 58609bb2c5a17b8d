/*
 * Launches the game activity under Robolectric and checks its contract with the native side. The
 * checks cover window setup and FMOD lifetime, the storage permission answer stored in
 * vcbootbridge, and localized permission explanations. They also cover system dialogs that hand an
 * address back, device queries, keyboard and navigation bar control, and the order in which
 * activity results are routed. Engine calls are seen as log entries under the "engine" tag, so
 * tests clear ShadowLog before the calls they count. The permission flags are static, so they are
 * reset before every test.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixvetor.vclibrary.util.vcbootbridge;

import org.fmod.FMOD;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Both storage permissions are asked for and answered together as one request.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so changes the language test makes to the default
     * locale are undone afterwards.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void resetPermissionAnswer() {
        vcbootbridge.setPermissionGranted(false);
        vcbootbridge.setPermissionReceived(false);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static ActivityController<gameactivity> launch() {
        // The network is cut first. After create, start and resume, the main looper is drained so
        // work posted during launch, like the download prompt, has run before the caller looks.
        AppHost.offline();
        ActivityController<gameactivity> controller =
                Robolectric.buildActivity(gameactivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** What the engine stand-in was handed, in order. */
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        // Each engine call leaves one log line under the engine tag, in call order, and only its
        // message text is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static void afterDelay() {
        // Moves the clock one second ahead, which is enough to run the delayed re-hide of the
        // navigation bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean navigationHidden(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Both flags must be set, so a hidden bar without sticky immersion counts as shown.
        return (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
    }

    @Test
    public void gameScreenStartsRunsTheEngineAndShutsDown() throws IOException {
        ActivityController<gameactivity> controller = launch();
        gameactivity game = controller.get();

        assertSame(game, gameactivity.getInstance());
        // Create sets no title, fullscreen, sensor landscape and hidden navigation, and it brings
        // up the bridge and FMOD.
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertTrue(navigationHidden(game));
        assertNotNull(vcbootbridge.getInstance());
        assertTrue(FMOD.isInitialized());
        // The engine started the download screen, which prompts since no expansion file is there.
        assertEquals(game.getString(R.string.text_title_download),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Tearing the activity down must release FMOD and cancel validation.
        controller.pause().stop().destroy();
        assertFalse(FMOD.isInitialized());
        // The engine's destroy cancelled validation, so even a good file is refused now.
        File file = new File(game.getCacheDir(), "data.obb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        assertFalse(vcbootbridge.getInstance().nativeValidateBinFile(file.getPath()));
    }

    @Test
    public void storagePermissionAnswersReachTheEngine() {
        // Granted already: answered at once, nothing asked.
        shadowOf(app).grantPermissions(STORAGE);
        // When the permissions are already granted, both flags are true after launch and nothing
        // is requested.
        gameactivity game = launch().get();
        assertTrue(vcbootbridge.isPermissionReceived() && vcbootbridge.isPermissionGranted());
        assertNull(shadowOf(game).getLastRequestedPermission());

        // Missing: the system is asked, and its grant reaches the engine.
        shadowOf(app).denyPermissions(STORAGE);
        resetPermissionAnswer();
        game = launch().get();
        assertFalse(vcbootbridge.isPermissionReceived());
        // The activity asks with request code 2, and the answers below are fed back under that
        // code.
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(2, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(vcbootbridge.isPermissionReceived() && vcbootbridge.isPermissionGranted());

        // Denied while a rationale is due: asked again behind the explanation; back means denied.
        resetPermissionAnswer();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // A single grant for two permissions is not taken as granted. With a rationale due, the
        // explanation shows and no answer is stored yet.
        game.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission request", shadowOf(explanation).getTitle());
        // The explanation shows no cancel button. Its OK asks again, and backing out is the only
        // way to decline.
        assertEquals(View.INVISIBLE, explanation.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(vcbootbridge.isPermissionReceived());
        Object firstRequest = shadowOf(game).getLastRequestedPermission();
        ExpansionDownloadTest.click(explanation, AlertDialog.BUTTON_POSITIVE);
        // A new request object shows that OK asked the system again.
        assertNotSame(firstRequest, shadowOf(game).getLastRequestedPermission());
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestCode);
        // cancel acts as the back key, which stores a denial.
        explanation.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vcbootbridge.isPermissionReceived());
        assertFalse(vcbootbridge.isPermissionGranted());

        // Denied with no rationale due: denied at once.
        resetPermissionAnswer();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        game.onRequestPermissionsResult(2, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(vcbootbridge.isPermissionReceived());
        assertFalse(vcbootbridge.isPermissionGranted());
    }

    @Test
    public void explanationFollowsTheLanguage() {
        gameactivity game = launch().get();
        // Each case gives a locale, the expected title and the expected OK text. Japanese and
        // simplified Chinese have their own wording, while Taiwan gets English.
        String[][] cases = {
                {"ja", "JP", "ストレージ許可の要求", "OK"},
                {"zh", "CN", "权限请求", "确认"},
                {"zh", "TW", "Storage permission request", "OK"},
        };
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            AlertDialog dialog = game.createPermissionRequestDialog(null, null);
            dialog.show();
            assertEquals(c[2], shadowOf(dialog).getTitle());
            assertEquals(c[3], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }
    }

    @Test
    public void systemDialogsHandTheirAddressToTheEngine() {
        gameactivity game = launch().get();
        ShadowLog.clear();

        // Address 11 goes with Yes and 22 with No. No is clicked first, so 22 leads the list.
        game.showDialogYesNo("Quit", "Leave the match?", "Yes", "No", 11, 22);
        AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the match?", shadowOf(yesNo).getMessage());
        yesNo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        game.showDialogYesNo("Quit", "Leave the match?", "Yes", "No", 11, 22);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both results reach the engine in click order, each exactly once.
        assertEquals(List.of("system dialog result 22", "system dialog result 11"), engineCalls());

        // One button: the button, back and a plain dismissal each report the address once.
        ShadowLog.clear();
        game.showDialogOK("Saved", "Your game was saved.", "OK", 33);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("system dialog result 33"), engineCalls());
        ShadowLog.clear();
        game.showDialogOK("Saved", "Your game was saved.", "OK", 44);
        // cancel acts as the back key.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("system dialog result 44"), engineCalls());
        ShadowLog.clear();
        game.showDialogOK("Saved", "Your game was saved.", "OK", 55);
        // dismiss closes the dialog from code without any button or key.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("system dialog result 55"), engineCalls());
    }

    @Test
    public void deviceCallsAnswerTheEngine() {
        gameactivity game = launch().get();
        // The version code 1 comes from the test manifest, and the OS version is the SDK level the
        // test runs with, 35 here.
        assertEquals(1, game.getVersionCode());
        assertEquals(35, game.getOSVersionCode());
        assertEquals(app.getApplicationInfo().publicSourceDir, game.getAPKPath());

        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(InputMethodManager.class);
        game.showKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        game.hideKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        game.getWindow().getDecorView().setSystemUiVisibility(0);
        // The hide is applied after a delay, so the flags stay clear until the clock moves.
        game.hideNavigationBar();
        assertFalse(navigationHidden(game));
        afterDelay();
        assertTrue(navigationHidden(game));

        // Volume keys bring the bar back; the key is never reported as handled.
        game.getWindow().getDecorView().setSystemUiVisibility(0);
        // A key other than volume leaves the bar alone, so it is still shown after the delay. The
        // volume key below schedules the hide again.
        assertFalse(game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        afterDelay();
        assertFalse(navigationHidden(game));
        assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        afterDelay();
        assertTrue(navigationHidden(game));
    }

    @Test
    public void activityResultsGoToInputThenBillingThenEngine() {
        gameactivity game = launch().get();
        ShadowLog.clear();

        // Opens input so the next result under the input code is read as the entered text.
        game.showInput("", null, true, 12);
        Intent input = new Intent().putExtra("InputActivityID", "id").putExtra("InputValue", "Kim");
        // Request code 1 with inputactivity.RETCODE goes to the input handler, which stores the
        // value and marks input closed before billing is consulted.
        game.onActivityResult(1, inputactivity.RETCODE, input);
        assertEquals("Kim", game.getInputText());
        assertFalse(game.isInputShown());

        // The RESPONSE_CODE extra makes the billing handler claim this result even though it was
        // cancelled, so the engine hears nothing.
        Intent purchase = new Intent().putExtra("RESPONSE_CODE", 1);
        game.onActivityResult(7, Activity.RESULT_CANCELED, purchase);
        assertTrue(engineCalls().isEmpty());

        // A result no handler claims reaches the engine with code 5, RESULT_OK as -1 and null
        // data.
        game.onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals(List.of("activity result 5 -1 null"), engineCalls());
    }
}
