/*
 * Stand-in for the native engine's side of vcbootbridge, which is not rebuilt: a Robolectric
 * shadow, named in robolectric.properties, for the bridge's native methods.
 */
package shadows;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixvetor.vclibrary.util.vcbootbridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(vcbootbridge.class)
public class ShadowVcbootbridge {
    private static final String TAG = "engine";

    @RealObject
    private vcbootbridge realBridge;
    private volatile boolean mValidationCancelled;

    @Implementation
    protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + " " + resultCode + " " + data);
    }

    @Implementation
    protected static void nativeOnSystemDialogResult(long addr) {
        Log.d(TAG, "system dialog result " + addr);
    }

    /**
     * The engine exits by finishing the activity it runs in.
     */
    @Implementation
    protected void nativeExitGame() {
        Activity activity = ReflectionHelpers.getField(realBridge, "mActivity");
        Log.d(TAG, "exit game");
        activity.finish();
    }

    @Implementation
    protected void nativeCancelValidatingBinFile() {
        mValidationCancelled = true;
    }

    /**
     * The engine accepts a data file that is there, readable and not empty, unless validation was
     * cancelled.
     */
    @Implementation
    protected boolean nativeValidateBinFile(String path) {
        File file = new File(path);
        return !mValidationCancelled && file.isFile() && file.canRead() && file.length() > 0;
    }
}
