/*
 * Holds one static calendar lifecycle listener and attaches it to, or detaches it from,
 * GPCBridgeWrapperManager. registerSubModule creates and adds it only while the field is null, so
 * repeated calls add it once. onDestroy detaches it and clears the field, so a later registration
 * builds a new one.
 */
package com.garbelix.wrapper.sdk.calendar;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;

public class GPCCalendarWrapperBridge {
    private static final String TAG = "GPCCalendarWrapperBridge";
    private static GPCCalendarActivityLifeCycle calendarActivityLifeCycle;


    public static void registerSubModule() {
        LogUtils.d(TAG, "registerSubModule");
        if (calendarActivityLifeCycle == null) {
            calendarActivityLifeCycle = new GPCCalendarActivityLifeCycle();
            GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(calendarActivityLifeCycle);
        }
    }

    /**
     * The instance stays in the field, so a registerSubModule call right after this does not add
     * it again; onDestroy clears the field first.
     */
    public static void unregisterSubmodule() {
        LogUtils.d(TAG, "unregisterSubmodule");
        if (calendarActivityLifeCycle != null) {
            GPCBridgeWrapperManager.removeUnityMainActivityLifeCycle(calendarActivityLifeCycle);
        }
    }

    public static void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        unregisterSubmodule();
        calendarActivityLifeCycle = null;
    }
}
