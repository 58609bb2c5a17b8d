/*
 * A NativeActivity subclass whose onCreate only defers to NativeActivity; gameactivity extends it.
 */
package com.ixvetor.nba2k20and;

import android.app.NativeActivity;
import android.os.Bundle;

public class gameactivitybase extends NativeActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
