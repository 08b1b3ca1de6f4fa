// Stand-in for SafeDK's instrumentation Logger (not served by any registry here): a plain
// pass-through to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
