// Stand-in for SafeDK's instrumentation DexBridge (not served by any registry here): a plain
// pass-through; the application hook has nothing to wrap, so it does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
