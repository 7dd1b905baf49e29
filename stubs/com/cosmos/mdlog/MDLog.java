// Stand-in for the MDLog logging library: a small replacement that writes to android.util.Log.
package com.cosmos.mdlog;

import android.util.Log;

public final class MDLog {
    private MDLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void printErrStackTrace(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }
}
