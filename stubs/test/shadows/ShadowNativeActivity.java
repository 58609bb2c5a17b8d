/*
 * Stand-in for the platform's NativeActivity glue and for the native engine it loads, which are
 * not rebuilt: a Robolectric shadow, named in robolectric.properties. NativeActivity's own onCreate
 * cannot load the engine here, so the activity's own onCreate runs instead; where the engine's
 * callbacks would run, the engine's Java calls are made on an engine thread, as the engine makes
 * them: it drives the expansion download screen with the activity's lifecycle.
 */
package shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import com.ixvetor.nba2k20and.expansiondownload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    // The engine's own thread; each lifecycle callback waits until the engine has handled it.
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "engine");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private NativeActivity realNativeActivity;

    private static void engine(Runnable call) {
        try {
            ENGINE.submit(call).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Calls Activity.onCreate directly and skips NativeActivity's own onCreate, which on the
        // platform reads the library name from the manifest, loads it, and throws if loading
        // fails.
        reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
        engine(() -> expansiondownload.GetDownloader().onCreate(realNativeActivity));
    }

    /**
     * The handle is ignored here, while the platform uses it to reach the native instance that
     * loadNativeCode created.
     */
    @Implementation
    protected void onStartNative(long handle) {
        engine(() -> expansiondownload.GetDownloader().onStart());
    }

    @Implementation
    protected void onResumeNative(long handle) {
        engine(() -> expansiondownload.GetDownloader().onResume());
    }

    @Implementation
    protected void onPauseNative(long handle) {
        engine(() -> expansiondownload.GetDownloader().onPause());
    }

    @Implementation
    protected void onStopNative(long handle) {
        engine(() -> expansiondownload.GetDownloader().onStop());
    }

    @Implementation
    protected void unloadNativeCode(long handle) {
        engine(() -> expansiondownload.GetDownloader().onDestroy());
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
