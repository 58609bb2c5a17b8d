/*
 * Reads the result an activity gets back, decides whether it is the store's answer to a purchase,
 * and logs whether that purchase was paid. It grants nothing itself. It keeps only the activity it
 * was built for, whose class name goes into the log.
 */
package com.ixvetor.vclibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the store's answer to a purchase. A purchase counts only when the store reports it paid
 * and hands back the purchase data.
 */
public class IAPBridge {
    private static final String TAG = "IAPBridge";
    // The extras the store's billing service puts on a purchase result.
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final Activity mActivity;

    public IAPBridge(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when data is the store's answer to a purchase, which is then read; false for any
     * other result, which the caller passes on.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An intent without the response code extra is not a billing answer, so false tells the
        // caller to pass the result on. requestCode is never looked at.
        if (data == null || !data.hasExtra(RESPONSE_CODE)) {
            return false;
        }
        // The default of -1 can never equal BILLING_RESPONSE_RESULT_OK, and the extra's presence
        // was already checked above.
        int response = data.getIntExtra(RESPONSE_CODE, -1);
        String purchase = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // All three must hold. For example, resultCode RESULT_OK (-1) with response 1, or a paid
        // response with no purchase data, goes to the not-paid branch.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchase != null) {
            Log.d(TAG, "purchase paid in " + mActivity.getClass().getSimpleName() + ": " + purchase);
        } else {
            Log.d(TAG, "purchase not paid (result " + resultCode + ", response " + response + "), nothing granted");
        }
        // True even for an unpaid or cancelled purchase, since the answer was the store's and is
        // consumed here rather than passed on.
        return true;
    }
}
