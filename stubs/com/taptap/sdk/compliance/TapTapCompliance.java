/*
 * Stand-in for the TapTap compliance SDK, a real-name sign-in service that can't be had here.
 * startup answers the registered callback with 500 (verified) so that the app's own code runs on.
 */
package com.taptap.sdk.compliance;

import android.app.Activity;

import java.util.Collections;

public final class TapTapCompliance {

    private static TapTapComplianceCallback callback;

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String userId) {
        if (callback != null) {
            callback.onComplianceResult(500, Collections.emptyMap());
        }
    }

    public static void exit() {
    }
}
