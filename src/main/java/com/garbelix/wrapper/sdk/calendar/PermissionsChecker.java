/*
 * Checks runtime permissions and chooses between the system request dialog and a dialog that leads
 * to the app's settings page. request combines the system rationale flag, a per-permission flag
 * kept in private SharedPreferences named after TAG, and the current grant state to choose the
 * path. The settings dialog puts the app name from getAppName in place of "[]" in its title and
 * text, and its positive button opens the application details settings screen.
 */
package com.garbelix.wrapper.sdk.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionsChecker {

    /**
     * When non-empty, both getAppName overloads return this instead of the package label.
     */
    private static String CustomAppName = "";

    private static final String TAG = "PermissionsChecker";

    /**
     * Stops at the first missing permission; with no permissions passed it returns false.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        // Only an explicit PERMISSION_DENIED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static void request(Activity activity, String permission, String negativeBtnText, String positiveBtnText, String goToPermissionSettingTipContent, String goToPermissionSettingTipTitle) {
        // The permission result comes back with code 5, and
        // GPCCalendarActivityLifeCycle.onRequestPermissionsResult forwards whatever code it
        // receives to GPCCalendarHelper.
        final int REQ_CODE_CALENDAR = 5;
        // The rationale flag is false on a first request and after a permanent denial, where the
        // system shows no dialog, so a stored flag tells the two apart. The system dialog is shown
        // on a first request or for a granted permission. Otherwise the user already denied, so
        // the settings dialog is shown instead of asking again.
        SharedPreferences requested = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Trace: on the first call the rationale is false and the flag is unset, so the request
        // runs. After one denial the rationale is true, so the dialog shows. After a permanent
        // denial the rationale is false, the flag is true and the permission is still missing, so
        // the dialog shows. Once granted, lacksPermission is false, so the request path runs
        // again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && (!requested.getBoolean(permission, false) || !lacksPermission(activity, permission))) {
            // The flag is set before the request, so the next call can tell a permanent denial
            // apart from a first ask; apply writes it asynchronously.
            requested.edit().putBoolean(permission, true).apply();
            LogUtils.d(TAG, "requestPermissions");
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permission},
                    REQ_CODE_CALENDAR);
        } else {
            LogUtils.e(TAG, "shouldShowRequestPermissionRationale");
            showGotoPermissionsSettingsTipDialog(activity, negativeBtnText, positiveBtnText, goToPermissionSettingTipContent, goToPermissionSettingTipTitle);
        }
    }

    /**
     * 获取App名称
     *
     * @param activity activity
     * @return app name
     */
    private static String getAppName(Activity activity) {
        if (!TextUtils.isEmpty(CustomAppName)) {
            return CustomAppName;
        }

        String appName = "";
        try {
            // The name comes from the app's label resource; on NameNotFoundException or any Error
            // it stays the empty string.
            PackageInfo pckInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int labelRes = pckInfo.applicationInfo.labelRes;
            appName = activity.getResources().getString(labelRes);
        } catch (Error | PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getAppName", e);
        }

        return appName;
    }

    private static String getAppName() {
        // Same lookup, but against the current Unity activity instead of a passed-in one.
        Activity activity = UnityPlayer.currentActivity;
        if (!TextUtils.isEmpty(CustomAppName)) {
            return CustomAppName;
        }
        String appName = "";
        try {
            PackageInfo pckInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int labelRes = pckInfo.applicationInfo.labelRes;
            appName = activity.getResources().getString(labelRes);
        } catch (Error | PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getAppName", e);
        }
        return appName;
    }

    private static void showGotoPermissionsSettingsTipDialog(Activity activity, String negativeBtnText, String positiveBtnText, String goToPermissionSettingTipContent,
                                                             String goToPermissionSettingTipTitle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Example: the title "Allow [] to access calendar" with the name "Demo" becomes "Allow
        // Demo to access calendar"; replace swaps every "[]", and an empty name just removes them.
        builder.setTitle(goToPermissionSettingTipTitle.replace("[]", getAppName(activity)));
        builder.setMessage(goToPermissionSettingTipContent.replace("[]", getAppName(activity)));
        builder.setNegativeButton(negativeBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only dismisses; nothing is reported back to the
                        // caller.
                        dialog.dismiss();

                    }
                });
        builder.setPositiveButton(positiveBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoAppPermissionSettingPage(activity);
                    }
                });
        builder.create().show();
    }

    /**
     * gotoAppPermissionSettingPage
     *
     * @param activity activity
     */
    private static void gotoAppPermissionSettingPage(Activity activity) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String packageName = activity.getPackageName();
            // The manufacturer is only logged; every device goes to the default settings page.
            LogUtils.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : {manufacturer}" + manufacturer);
            gotoDefaultAppPermissionSettingPage(activity, packageName);
        } catch (Error e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * gotoDefaultAppPermissionSettingPage
     *
     * @param activity    activity
     * @param packageName packageName
     */
    private static void gotoDefaultAppPermissionSettingPage(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the "package:" URI that ACTION_APPLICATION_DETAILS_SETTINGS uses to open this
        // app's details page.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        try {
            activity.startActivity(intent);
        } catch (Error e) {
            LogUtils.e(TAG, "", e);
        }
    }

}
