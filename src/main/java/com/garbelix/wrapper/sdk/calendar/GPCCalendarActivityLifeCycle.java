/*
 * Receives the Unity main activity's lifecycle callbacks for the calendar module once
 * GPCCalendarWrapperBridge registers it. Each callback only logs, except
 * onRequestPermissionsResult, which also hands the request code, permissions and grant results to
 * GPCCalendarHelper.
 */
package com.garbelix.wrapper.sdk.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;

public class GPCCalendarActivityLifeCycle implements IGPCBridgeUnityMainActivityLifeCycle {
    private static final String TAG = "GPCCalendarActivityLifeCycle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d(TAG, "onRequestPermissionsResult:" + requestCode + " - " + grantResults);
        // Forwarded whatever the request code is; PermissionsChecker.request asks with code 5.
        GPCCalendarHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult");
    }
}
