/*
 * Tests the calendar submodule on a Robolectric main activity: GPCCalendarWrapperBridge
 * registering its lifecycle with the bridge manager, GPCCalendarHelper's handling of relayed
 * permission results, PermissionsChecker's checks and its request path with the settings dialog,
 * and LogUtils' on/off switch. Most checks read Log output through ShadowLog rather than return
 * values. tearDown calls the bridge's onDestroy so each test starts with a bridge that can
 * register again.
 */
package com.garbelix.wrapper.sdk.calendar;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPCCalendarSubmoduleTest {
    private static final String READ = Manifest.permission.READ_CALENDAR;
    private static final String WRITE = Manifest.permission.WRITE_CALENDAR;

    @After
    public void tearDown() {
        GPCCalendarWrapperBridge.onDestroy();
    }

    /**
     * Collects, in order, only the message texts logged under the given tag.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * What GPCCalendarHelper logs for one permission result that reaches the main activity.
     */
    private static List<String> helperLogs(GPCBridgeUnityMainActivity activity, int requestCode) {
        // The log is cleared first so that only this result's lines come back.
        ShadowLog.clear();
        // READ granted and WRITE denied, so a handled result logs exactly one line for each.
        activity.onRequestPermissionsResult(requestCode, new String[]{READ, WRITE}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        return logs("GPCCalendarHelper");
    }

    @Test
    public void mainActivityHandsEveryCallbackToTheRegisteredLifecycle() {
        // Registered before the activity is built, so even onCreate reaches the lifecycle.
        GPCCalendarWrapperBridge.registerSubModule();
        ShadowLog.clear();
        ActivityController<GPCBridgeUnityMainActivity> controller = Robolectric.buildActivity(GPCBridgeUnityMainActivity.class).setup();
        // newIntent, the received result and a direct onRequestPermissionsResult exercise the
        // three relays other than the lifecycle ones, between resume and pause.
        controller.newIntent(new Intent());
        Intent pick = new Intent(Intent.ACTION_PICK);
        controller.get().startActivityForResult(pick, 3);
        shadowOf(controller.get()).receiveResult(pick, 0, null);
        controller.get().onRequestPermissionsResult(1, new String[0], new int[0]);
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        for (String message : logs("GPCCalendarActivityLifeCycle")) {
            // Each log line starts with the callback name and a colon; only the name is compared.
            calls.add(message.split(":")[0]);
        }
        assertEquals(List.of("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void permissionResultsReachTheHelperOnceAndOnlyWithCodeFive() {
        GPCBridgeUnityMainActivity activity = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        GPCCalendarWrapperBridge.registerSubModule();
        GPCCalendarWrapperBridge.registerSubModule();
        // Registering twice still yields one line per permission, so the bridge keeps at most one
        // registration.
        assertEquals(List.of(READ + " granted", WRITE + " denied"), helperLogs(activity, 5));
        // Code 6 is dropped by the helper's request-code check.
        assertEquals(List.of(), helperLogs(activity, 6));
    }

    @Test
    public void unregisterStopsForwardingUntilOnDestroyLetsAFreshOneRegister() {
        GPCBridgeUnityMainActivity activity = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        GPCCalendarWrapperBridge.registerSubModule();
        GPCCalendarWrapperBridge.unregisterSubmodule();
        assertEquals(List.of(), helperLogs(activity, 5));
        GPCCalendarWrapperBridge.registerSubModule();
        // After unregistering, a later registerSubModule has no effect until onDestroy resets the
        // bridge.
        assertEquals(List.of(), helperLogs(activity, 5));

        GPCCalendarWrapperBridge.onDestroy();
        GPCCalendarWrapperBridge.registerSubModule();
        // Two lines, one per permission, show the fresh registration is relayed.
        assertEquals(2, helperLogs(activity, 5).size());
    }

    @Test
    public void lacksPermissionsIsTrueOnlyWhenOneIsDenied() {
        GPCBridgeUnityMainActivity activity = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        // Only READ is granted: READ alone is not lacking, READ with WRITE is, and an empty list
        // is not lacking.
        shadowOf(activity.getApplication()).grantPermissions(READ);
        assertFalse(PermissionsChecker.lacksPermissions(activity, READ));
        assertTrue(PermissionsChecker.lacksPermissions(activity, READ, WRITE));
        assertFalse(PermissionsChecker.lacksPermissions(activity));
    }

    @Test
    public void requestAsksTheSystemFirstAndAfterADenialOffersTheSettingsPage() {
        GPCBridgeUnityMainActivity activity = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        ShadowActivity shadowActivity = shadowOf(activity);
        PermissionsChecker.request(activity, WRITE, "Cancel", "Settings", "Allow [] to use the calendar", "[] needs the calendar");
        // With no rationale flag and no earlier ask, request goes straight to the system with code
        // 5 and shows no dialog.
        assertEquals(5, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowActivity.getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowActivity.clearNextStartedActivities();

        // Denied for good: the rationale flag stays false and the system would show nothing.
        PermissionsChecker.request(activity, WRITE, "Cancel", "Settings", "Allow [] to use the calendar", "[] needs the calendar");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog replaces [] in both title and message with the app's name.
        assertEquals("Lantevio needs the calendar", shadowOf(dialog).getTitle().toString());
        assertEquals("Allow Lantevio to use the calendar", shadowOf(dialog).getMessage().toString());
        // The positive button opens this package's details page in Settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lantevio.android", settings.getDataString());

        // With the rationale flag set the dialog shows again; its negative button dismisses it and
        // starts nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        PermissionsChecker.request(activity, WRITE, "Cancel", "Settings", "Allow [] to use the calendar", "[] needs the calendar");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void logUtilsIsSilentWhileDisabled() {
        ShadowLog.clear();
        // sEnable is shared static state, restored in finally so other tests keep logging.
        LogUtils.sEnable = false;
        try {
            LogUtils.d("quiet");
            LogUtils.i("TAG", "quiet");
            LogUtils.w("TAG", "quiet");
            LogUtils.e("TAG", "quiet");
        } finally {
            LogUtils.sEnable = true;
        }
        assertEquals(List.of(), ShadowLog.getLogs());
        LogUtils.e("TAG", "loud");
        // With logging on, e logs at Log.ERROR level.
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
    }
}
