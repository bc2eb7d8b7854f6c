/*
 * Drives the whole SDK path end to end under Robolectric and prints what each step produced
 * instead of asserting, so its output is read by eye. The calendar half goes through
 * PermissionsChecker and the main activity's permission relay to GPCCalendarHelper. The passport
 * half goes from the caller's startActivityForResult, through the Intent it builds, to the web
 * view's redirect handling and the result set on the finishing activity.
 */
package com.garbelix.wrapper.sdk;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.wrapper.sdk.account.passport.view.IGPCPassportParamsProxy;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivity;
import com.garbelix.wrapper.sdk.calendar.GPCCalendarWrapperBridge;
import com.garbelix.wrapper.sdk.calendar.PermissionsChecker;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

/**
 * The start: Robolectric is the Android host, and this does the host's and Unity's part. It
 * launches the Unity main activity, registers the calendar submodule, asks for the calendar
 * permission and answers it, then opens the passport screen and hands its web view the page's
 * result redirect. Run it with: mvn -B -q test -Dtest=GPCExample
 */
@RunWith(RobolectricTestRunner.class)
public class GPCExample {

    /**
     * Minimal proxy: scenario 1 is login, no auditing, and one header sent with the page load.
     */
    static class PassportParams implements IGPCPassportParamsProxy {
        public String getUserAgent() {
            return "GPCExample/1.0";
        }

        public String getDomain() {
            return "passport.example.com";
        }

        public int getScenario() {
            return 1;
        }

        public boolean getIsForAudting() {
            return false;
        }

        public Map<String, String> getHeaders(String url) {
            return Collections.singletonMap("Accept-Language", "en");
        }
    }

    @Test
    public void run() {
        // Sends Log output, LogUtils included, to stdout so the helper's granted line shows up.
        ShadowLog.stream = System.out;
        GPCBridgeUnityMainActivity unity = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        ShadowActivity host = shadowOf(unity);

        // Registered after setup, so the calendar lifecycle misses onCreate, onStart and onResume
        // but does receive the permission result.
        GPCCalendarWrapperBridge.registerSubModule();
        String permission = Manifest.permission.WRITE_CALENDAR;
        System.out.println("lacksPermissions: " + PermissionsChecker.lacksPermissions(unity, permission));
        // With no earlier denial this asks the system directly with request code 5 rather than
        // showing the settings dialog.
        PermissionsChecker.request(unity, permission, "Cancel", "Settings", "Allow [] to use the calendar", "[] needs the calendar");
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        // Robolectric doesn't change grants by itself; granting before relaying the result makes
        // the second lacksPermissions print false.
        shadowOf(unity.getApplication()).grantPermissions(permission);
        // Calling onRequestPermissionsResult by hand plays the system's part; the main activity
        // relays it to GPCCalendarHelper.
        unity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        System.out.println("lacksPermissions: " + PermissionsChecker.lacksPermissions(unity, permission));
        // Cleared so that the next started activity read below can only be the passport screen.
        host.clearNextStartedActivities();

        GPCPassportWebViewActivity.startActivityForResult(unity, 1, new PassportParams(), "en");
        Intent intent = host.getNextStartedActivity();
        // Built from the captured Intent, which carries the proxy and "en"; setup takes it through
        // resume, by which point the login page has been loaded.
        GPCPassportWebViewActivity passport = Robolectric.buildActivity(GPCPassportWebViewActivity.class, intent).setup().get();
        ViewGroup content = passport.findViewById(R.id.rl_content);
        WebView webView = ((CommonWebViewLayout) content.getChildAt(0)).getWebView();
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());

        // Plays the page's redirect to the result address; with code 0 the activity finishes with
        // a result, which the last three lines print.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://passport.example.com/embed/login/result?code=0&msg=ok&token=example-token&is_new_user=1");
        System.out.println("finishing: " + passport.isFinishing());
        System.out.println("result code: " + shadowOf(passport).getResultCode());
        System.out.println("extras: " + shadowOf(passport).getResultIntent().getExtras());
    }
}
