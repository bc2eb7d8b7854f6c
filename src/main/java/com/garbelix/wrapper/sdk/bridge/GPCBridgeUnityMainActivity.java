/*
 * Extends Unity's main activity so that each lifecycle, new-intent, permission-result and
 * activity-result callback first runs in UnityPlayerActivity and is then relayed, in registration
 * order, to every IGPCBridgeUnityMainActivityLifeCycle held by GPCBridgeWrapperManager. Submodules
 * therefore always see a callback after the Unity side has handled it. The list is read again on
 * every callback, so a lifecycle registered after onCreate still gets later callbacks but never
 * the ones it missed. A lifecycle object added twice is relayed every callback twice.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity main activity. Each callback is handed on to every lifecycle registered with
 * GPCBridgeWrapperManager.
 */
public class GPCBridgeUnityMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The for-each runs over a snapshot of the copy-on-write list, so a lifecycle that removes
        // itself mid-callback neither throws ConcurrentModificationException nor keeps the others
        // from being called.
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is relayed to every lifecycle; each one must ignore codes it did not
        // ask with, as GPCCalendarHelper does for anything but 5.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null when the started activity set no result, and is passed on unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : GPCBridgeWrapperManager.getUnityMainActivityLifeCycles()) {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
    }
}
