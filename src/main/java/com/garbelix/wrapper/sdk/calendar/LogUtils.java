/*
 * Thin wrapper over android.util.Log for the calendar module; every method drops the message when
 * the static sEnable flag is false. Overloads without a throwable pass null to the three-argument
 * forms, and d(message) logs under an empty tag.
 */
package com.garbelix.wrapper.sdk.calendar;

import android.content.Context;
import android.util.Log;

public class LogUtils {

    private static Context context = null;

    /**
     * Protected static, so same-package code or subclasses can turn every log call off at once.
     */
    protected static boolean sEnable = true;
    protected static boolean sIsLoadDefaultLogAdapters = true;

    public static void d(String message){
        if (!sEnable) return;
        d("", message);
    }

    public static void d(String tag, String message) {
        if (!sEnable) return;
        Log.d(tag, message);
    }
    public static void d(String tag, String message, Throwable tr) {
        if (!sEnable) return;
        Log.d(tag, message, tr);
    }


    public static void i(String tag, String message) {
        if (!sEnable) return;
        Log.i(tag, message);
    }

    public static void i(String tag, String message, Throwable tr) {
        if (!sEnable) return;
        Log.i(tag, message, tr);
    }


    public static void w(String tag, String message) {
        if (!sEnable) return;
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable tr) {
        if (!sEnable) return;
        Log.w(tag, message, tr);
    }


    public static void e(String tag, String message) {
        // No check here; the three-argument e applies the sEnable gate.
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable tr) {
        if (!sEnable) return;
        Log.e(tag, message, tr);
    }

}
