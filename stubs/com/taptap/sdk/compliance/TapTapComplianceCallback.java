/*
 * Stand-in for the TapTap compliance SDK's callback, a real-name sign-in service that can't be had here.
 */
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {

    void onComplianceResult(int code, Map<String, ?> extra);
}
