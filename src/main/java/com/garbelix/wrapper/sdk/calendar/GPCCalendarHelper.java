/*
 * Logs, per permission, whether the calendar request made with code 5 was granted or denied, and
 * ignores results carrying any other code.
 */
package com.garbelix.wrapper.sdk.calendar;

import android.content.pm.PackageManager;

public class GPCCalendarHelper {
    private static final String TAG = "GPCCalendarHelper";
    // The request code that PermissionsChecker.request asks with.
    private static final int REQ_CODE_CALENDAR = 5;

    /**
     * Receives every permission result of the Unity main activity and acts only on its own.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQ_CODE_CALENDAR) return;
        // Reads grantResults at the same index as permissions, so both arrays must have the same
        // length; an empty result logs nothing.
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            LogUtils.d(TAG, permissions[i] + (granted ? " granted" : " denied"));
        }
    }
}
