/*
 * Hosts the game's native libraries in a full-screen landscape NativeActivity and gives callers
 * public methods for Mixpanel analytics, package and OS version queries, the soft keyboard, a
 * text-entry screen, storage permission requests and yes/no or OK dialogs. onCreate sets the
 * static Instance that getInstance returns and builds the IAP and boot bridges before anything
 * else uses them. Text entry is a round trip: showInput starts inputactivity, isInputShown stays
 * true until onActivityResult receives its reply, and getInputText then holds the entered string
 * or null. Permission outcomes and dialog button presses are reported back through static
 * vcbootbridge calls.
 */
package com.ixvetor.nba2k20and;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ixvetor.vclibrary.util.IAPBridge;
import com.ixvetor.vclibrary.util.vcbootbridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch nba2k20 native library.
 *
 * @see gameactivitybase
 */
public class gameactivity extends gameactivitybase {
    static {
        // Runs once, when the class is first initialised, so the native code is in memory before
        // onCreate; a library that cannot be found throws UnsatisfiedLinkError here.
        System.loadLibrary("c++_shared");
        System.loadLibrary("nba2k20_clean_opt");
        System.loadLibrary("fmod");
    }

    private static final String TAG = "nba2k20and.GameActivity";
    // flag to show inputting system dialog.
    private boolean mInputShown;
    /**
     * Reset to null by showInput and set in onActivityResult; it stays null when the input screen
     * closed without a done action.
     */
    private String mInputString;
    // device name
    private String mDeviceName;
    /**
     * Created in onCreate; its permission and result callbacks are reached through static methods,
     * not through this instance.
     */
    private vcbootbridge mvcbootbridge;

    // handle on purchase, make calls to IABUtil.
    private IAPBridge mIAPBridge;
    /**
     * Created in onCreate on the main thread, so the delayed navigation-bar hiding runs on that
     * thread.
     */
    private Handler mHandler;
    /**
     * Set in onCreate; read by getInstance and used by DialogRunnable as the context for its
     * dialogs.
     */
    private static gameactivity Instance;
    /**
     * When true, permission outcomes go to vcbootbridge instead of the two fields below; onCreate
     * sets it before calling requestPermission.
     */
    boolean mShouldTriggerBootBridgePermissionInTheCallback = false;
    /**
     * Written only while the flag above is false; mPermissionReceived records that any answer
     * arrived, granted or not.
     */
    boolean mPermissionGranted = false;
    boolean mPermissionReceived = false;

    /**
     * requestWindowFeature has to come before any content is added to the window, so it runs ahead
     * of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInputShown = false;
        mHandler = new Handler();
        // Hides the bars at once so the first frame is already full screen; hideNavigationBar
        // later repeats this after a one-second delay.
        hideNavigationBarImmediately();

        super.onCreate(savedInstanceState);
        // make the app fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // force landscape as-is
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Configuration.locale is deprecated from API 24 (N), so newer devices read the first
        // entry of the locale list; the result is only logged.
        Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getResources().getConfiguration().getLocales().get(0)
                : getResources().getConfiguration().locale;
        Log.d(TAG, current.getDisplayName());
        // For example, a manufacturer "Maker" and model "M1" give "Maker M1".
        mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
        Log.d(TAG, mDeviceName);
        // register the instance
        Instance = this;

        Log.d(TAG, "activity created");
        hideNavigationBar();

        // onActivityResult dereferences mIAPBridge, so it has to exist before any activity result
        // can arrive.
        mIAPBridge = new IAPBridge(this);

        mvcbootbridge = new vcbootbridge(this);
        // Set before requestPermission so that even a grant reported synchronously, when nothing
        // is missing, goes to vcbootbridge.
        mShouldTriggerBootBridgePermissionInTheCallback = true;
        requestPermission();

        // Sound init
        FMOD.init(this);

        // Mix Panel init
        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_API_TOKEN);
        Log.i("MIXPANEL", "mixpanel opt out = " + mMixpanel.hasOptedOutTracking());
    }

// Mixpanel stuff
    public static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Assigned in onCreate; every tracking method below dereferences it, so none may be called
     * before onCreate.
     */
    private MixpanelAPI mMixpanel = null;

    /**
     * Callers build event properties by creating an empty object here and filling it with the Add
     * methods before passing it to TrackEvent or the other Mixpanel calls.
     */
    public JSONObject CreateDictionary() {
        return new JSONObject();
    }

    /**
     * A JSONException is logged and swallowed, so a failed put leaves the object as it was and the
     * caller is not told.
     */
    public void AddAttributeNameToDictionary(JSONObject values, String name, String data) {
        try {
            values.put(name, data);
        } catch (JSONException e) {
            Log.e("MIXPANEL", "Unable to add properties to JSONObject", e);
        }
    }

    /**
     * The float is widened to double; JSONObject.put throws for NaN or infinite values, which are
     * then only logged and not stored.
     */
    public void AddAttributeNumberToDictionary(JSONObject values, String name, float data) {
        try {
            values.put(name, data);
        } catch (JSONException e) {
            Log.e("MIXPANEL", "Unable to add properties to JSONObject", e);
        }
    }

    public void TrackEvent(String eventName) {
        mMixpanel.track(eventName);
    }

    public void TrackEvent(String eventName, JSONObject values) {
        mMixpanel.track(eventName, values);
    }

    public void RegisterSuperProperties(JSONObject values) {
        mMixpanel.registerSuperProperties(values);
    }

    /**
     * Unlike RegisterSuperProperties, keys that are already registered keep their existing values.
     */
    public void RegisterSuperPropertiesOnce(JSONObject values) {
        mMixpanel.registerSuperPropertiesOnce(values);
    }

    public void Identify(String distinctId) {
        mMixpanel.identify(distinctId);
    }

    /**
     * Starts a timer for eventName; a later TrackEvent with the same name records the elapsed
     * time.
     */
    public void TrackTime(String eventName) {
        mMixpanel.timeEvent(eventName);
    }

    public void SetProfile(JSONObject profile) {
        mMixpanel.getPeople().set(profile);
    }

    /**
     * Adds increment to the numeric profile property; a negative value decreases it.
     */
    public void Increment(String propertyName, float increment) {
        mMixpanel.getPeople().increment(propertyName, increment);
    }

    public void TrackCharge(double charge, JSONObject properties) {
        mMixpanel.getPeople().trackCharge(charge, properties);
    }

    // Get the versionCode of the package.
    public int getVersionCode() {
        // Fallback returned when the lookup of this app's own package fails.
        int ret = 1;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // versionCode is deprecated from API 28 in favour of getLongVersionCode but still
            // returns the low 32 bits.
            ret = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "cannot get package info.");
        }
        return ret;
    }

    // Get the Android Version of the Device
    public int getOSVersionCode() {
        // For example, 29 on an Android 10 device.
        return Build.VERSION.SDK_INT;
    }

    // As part of keyboard input support.
    public void showKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) this.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles, so if the keyboard is already up this call hides it instead.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) this.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it hides whatever keyboard is attached to this
        // activity's window.
        inputMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Starts inputactivity with request code 1; the extra keys must match the names inputactivity
     * reads. filters lists characters to allow when isAllowableString is true or to reject when
     * false, and maxLength caps the text. Callers can poll isInputShown until it turns false and
     * then read getInputText.
     */
    public void showInput(String initial, String filters, boolean isAllowableString, int maxLength) {
        Log.d(TAG, "Showing system input...");

        // Cleared first so a value from the previous session is never read while the new one is
        // open.
        mInputString = null;
        mInputShown = true;
        Intent intent = new Intent(this, inputactivity.class);
        intent.putExtra("InitValue", initial);
        intent.putExtra("FiltersValue", filters);
        intent.putExtra("IsAllowableString", isAllowableString);
        intent.putExtra("MaxTextLength", maxLength);
        this.startActivityForResult(intent, 1);
    }

    public boolean isInputShown() {
        return mInputShown;
    }

    public String getInputText() {
        return mInputString;
    }

    // handle return value of switching activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // do-while(false) lets each stage break out once it handles the result: the input reply
        // first, recognised by inputactivity's result code plus its InputActivityID marker rather
        // than by request code, then the IAP bridge, then the native side.
        do {
            // check system input result.
            if ((resultCode == inputactivity.RETCODE)
                    && (data != null)
                    && (data.getExtras() != null)
                    && (data.getExtras().getString("InputActivityID") != null)) {
                // reset flag.
                Log.d(TAG, "input finished.");
                mInputShown = false;
                // Null when the input screen closed without a done action, for example after it
                // was paused.
                mInputString = data.getExtras().getString("InputValue");
                handled = true;
                break;
            }

            // let the IAP bridge handle the result.
            handled = mIAPBridge.handleActivityResult(requestCode, resultCode, data);
            if (handled) {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
                break;
            }
            // pass the result on to the native side.
            vcbootbridge.nativeOnActivityResult(this, requestCode, resultCode, data);
        } while (false);

        // Reached with handled false only when neither the input check nor the IAP bridge claimed
        // the result, so the native side and super both receive it.
        if (!handled)
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adjust tracks sessions through these per-activity pause and resume calls; inputactivity
        // makes the same pair.
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();

        // Re-hides the system bars, one second later, each time the activity returns to the
        // foreground.
        hideNavigationBar();
    }

    // re-hide the navigation bar after volume key presses.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys can bring the system bars back, so they are hidden again after the delay.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            hideNavigationBar();
        // Reports the key as unhandled whatever super returned.
        return false;
    }

    /**
     * FMOD is closed before super.onDestroy tears down the native activity; the Mixpanel flush
     * afterwards sends any queued events.
     */
    @Override
    public void onDestroy() {
        // Sound final
        FMOD.close();

        super.onDestroy();

        // Mixpanel
        mMixpanel.flush();
    }

    // these lines need the matched settings in AndroidManifest's activity.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus triggers hiding; losing it leaves the bars as they are.
        if(hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * Asks only for the storage permissions not yet granted. With none missing it reports a grant
     * at once; below API 23 (M) there are no runtime requests, so missing ones are reported as
     * denied. Otherwise it shows the explanation dialog when the system advises a rationale, else
     * asks directly; the answer arrives in onRequestPermissionsResult under request code 2.
     */
    void requestPermission() {
        String[] permissionList = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        List<String> newlist = new ArrayList<String>();
        for (int ii = 0; ii < permissionList.length; ii++) {
            String p = permissionList[ii];
            if (ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                newlist.add(p);
            }
        }
        // Kept in a field because the retry dialogs in onRequestPermissionsResult re-request this
        // same set.
        mPermissionList = newlist.toArray(new String[newlist.size()]);
        // An empty array means both permissions are already granted.
        if (mPermissionList == null || mPermissionList.length == 0) {
            onRequestPermissionGranted();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onRequestPermissionDenied();
            return;
        }

        if (requiresPermissionExplanation(this, mPermissionList)) {
            AlertDialog dialog = createPermissionRequestDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(gameactivity.this,
                            mPermissionList,
                            2);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onRequestPermissionDenied();
                }
            });
            // getButton returns the button only once the dialog has been shown, so show comes
            // first.
            dialog.show();
            // create a trick to disable the cancel button.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            // With outside touches ignored, the dialog ends only through OK, which re-requests, or
            // the back key, which reports a denial.
            dialog.setCanceledOnTouchOutside(false);
        }
	else
	{
            // No rationale is advised on the first request or after the user chose not to be asked
            // again; in that second case the system answers at once with a denial.
            ActivityCompat.requestPermissions(this, mPermissionList, 2);
	}

    }

    /**
     * Picks English text, a localized title and message for Japanese, or a localized title,
     * message and button for Chinese outside the TW country code; Chinese in TW falls back to
     * English.
     */
    AlertDialog createPermissionRequestDialog(
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        String title = "Storage permission request";
        String msg = "This title uses external storage for saving data and is required for normal operation, permission is required in order to continue.";
        String positive = "OK";
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (lang.equals((new Locale("ja").getLanguage()))) {
            title = "ストレージ許可の要求";
            msg = "セーブデータは外部ストレージを使用しています。ゲームを正常に続行させるには、許可が必要です。";
        } else if (lang.equals((new Locale("zh").getLanguage()))
                && !country.equals("TW")) {
            title = "权限请求";
            msg = "游戏需要外部数据存储权限和电话权限，以保存数据和登入账号。";
            positive = "确认";
        }

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, positiveListener);
        builder.setOnCancelListener(cancelListener);
        return builder.create();
    }

    /**
     * Storage permissions still missing at the last requestPermission call; read by the dialog
     * listeners and the result handler.
     */
    String[] mPermissionList;

    /**
     * True if the system advises a rationale for any one of the permissions; false for an empty
     * list.
     */
    boolean requiresPermissionExplanation(Activity app, String[] permissionList) {
        for (int ii = 0; ii < permissionList.length; ii++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(app,
                    permissionList[ii])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Granted and received are set together, so a reader of received always finds the matching
     * granted value already written.
     */
    void onRequestPermissionGranted() {
        if (mShouldTriggerBootBridgePermissionInTheCallback) { // will be true if triggered after OnCreate()
            vcbootbridge.setPermissionGranted(true);
            vcbootbridge.setPermissionReceived(true);
        } else {
            mPermissionGranted = true;
            mPermissionReceived = true;
        }

    }

    /**
     * A denial still sets received to true, so a negative outcome is known as well as a grant.
     */
    void onRequestPermissionDenied() {
        if (mShouldTriggerBootBridgePermissionInTheCallback) {
            vcbootbridge.setPermissionGranted(false);
            vcbootbridge.setPermissionReceived(true);
        } else {
            mPermissionGranted = false;
            mPermissionReceived = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts as granted only if each requested permission has a matching PERMISSION_GRANTED
        // entry; e.g. two permissions with grantResults {GRANTED} fail at index 1. An empty
        // permissions array skips the loop and leaves allGranted true.
        if (requestCode == 2) {
            boolean allGranted = true;
            for (int ii = 0; ii < permissions.length; ii++) {
                if (ii >= grantResults.length
                        || grantResults[ii] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                onRequestPermissionGranted();
            } else {
                // After a denial, if a rationale is now advised the same dialog is shown again and
                // OK restarts the request; the method returns, so no denial is reported until the
                // user cancels or refuses without a rationale.
                if (requiresPermissionExplanation(this, mPermissionList)) {
                    AlertDialog dialog = createPermissionRequestDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(gameactivity.this,
                                    mPermissionList,
                                    2);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onRequestPermissionDenied();
                        }
                    });
                    dialog.show();
                    // create a trick to disable the cancel button.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
                    dialog.setCanceledOnTouchOutside(false);
                    return;
                }
                onRequestPermissionDenied();
            }
        }
    }

    // get the APK path.
    public String getAPKPath() {
        // Stays null if the lookup of this app's own package fails, and the caller then gets null.
        String ret = null;
        try {
            // publicSourceDir is the path of the APK file the app was installed from.
            ret = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0).publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void hideNavigationBar() {
        // Delayed by 1000 ms; each call posts its own runnable, so several calls within a second
        // hide the bars several times.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavigationBarImmediately();
            }
        }, 1000);
    }

    public void hideNavigationBarImmediately() {
        // The layout flags keep content laid out as if the bars were gone; from API 19 (KitKat)
        // the navigation bar is hidden too, and IMMERSIVE_STICKY lets a swipe show the bars
        // briefly before they hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // The window was requested without a title, so an action bar is usually absent; the null
        // check covers that case.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    /**
     * onYesAddr and onNoAddr are passed back unchanged to vcbootbridge.nativeOnSystemDialogResult
     * for the button pressed. The dialog is built through runOnUiThread, so this can be called
     * from any thread.
     */
    public void showDialogYesNo (String title, String msg, String yes, String no, long onYesAddr, long onNoAddr) {
        DialogRunnable dialogRunnable = new DialogRunnable(title, msg, yes, no, onYesAddr, onNoAddr, true);
        this.runOnUiThread(dialogRunnable);
    }
    public void showDialogOK (String title, String msg, String yes, long onYesAddr) {
        // Single-button form: the empty negative text and zero onNoAddr are never used, because
        // mTwoButton is false.
        DialogRunnable dialogRunnable = new DialogRunnable(title, msg, yes, "", onYesAddr, 0, false);
        this.runOnUiThread(dialogRunnable);
    }

    /**
     * Null until the first onCreate runs.
     */
    public static final gameactivity getInstance() {
        return Instance;
    }

    /**
     * Carries the dialog text and callback values from the calling thread to the UI thread, where
     * run builds and shows the dialog.
     */
    public class DialogRunnable implements Runnable {

        public String mTitle;
        public String mMessage;
        public String mYes;
        public String mNo;
        public long   mOnYesAddr;
        public long   mOnNoAddr;
        public boolean mTwoButton;
        /**
         * Only the one-button dialog reads or writes this flag.
         */
        private boolean mReported;

        DialogRunnable(String title, String msg, String yes, String no, long onYesAddr, long onNoAddr, boolean twoButton)
        {
            this.mTitle = title;
            this.mMessage = msg;
            this.mYes = yes;
            this.mNo = no;
            this.mOnYesAddr = onYesAddr;
            this.mOnNoAddr = onNoAddr;
            this.mTwoButton = twoButton;
        }

        @Override
        public void run() {
            // The two-button dialog sets no cancel or dismiss listener, so closing it with the
            // back key reports neither value.
            if(this.mTwoButton)
            {
                new AlertDialog.Builder(gameactivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle( this.mTitle )
                        .setMessage(this.mMessage)
                        .setPositiveButton(this.mYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                vcbootbridge.nativeOnSystemDialogResult(DialogRunnable.this.mOnYesAddr);
                            }
                        })
                        .setNegativeButton(this.mNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                vcbootbridge.nativeOnSystemDialogResult(DialogRunnable.this.mOnNoAddr);
                            }
                        })
                        .create().show();
            }
            else
            {
                // Pressing the button, the back key and dismissal all report the same mOnYesAddr,
                // once: the dismissal that follows a press or the back key reports nothing more.
                new AlertDialog.Builder(gameactivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle( this.mTitle )
                        .setMessage(this.mMessage)
                        .setPositiveButton(this.mYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                vcbootbridge.nativeOnSystemDialogResult(DialogRunnable.this.mOnYesAddr);
                                DialogRunnable.this.mReported = true;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                vcbootbridge.nativeOnSystemDialogResult(DialogRunnable.this.mOnYesAddr);
                                DialogRunnable.this.mReported = true;
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (DialogRunnable.this.mReported) return;
                                vcbootbridge.nativeOnSystemDialogResult(DialogRunnable.this.mOnYesAddr);
                            }
                        })
                        .create().show();
            }
        }
    }
} // gameactivity
