/*
 * Stand-in for the TapTap SDK core, a real-name sign-in service that can't be had here.
 * It only keeps what the app hands to init.
 */
package com.taptap.sdk.core;

import android.content.Context;

public final class TapTapSdk {

    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }
}
