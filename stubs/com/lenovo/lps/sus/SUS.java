/*
 * Stand-in for the software update service's SDK (not available here): it records and logs that
 * an update check was started, and downloads nothing.
 */
package com.lenovo.lps.sus;

import android.content.Context;
import android.util.Log;

public class SUS {
    private static final String TAG = "SUS";
    private static boolean started;

    private SUS() {
    }

    public static boolean isVersionUpdateStarted() {
        return started;
    }

    public static void AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
        AsyncStartVersionUpdateByPackageNameExt(context, context.getPackageName(), -1, null, 0);
    }

    public static void AsyncStartVersionUpdateByPackageNameExt(Context context, String packageName,
            int versionCode, String channel, int mode) {
        started = true;
        Log.i(TAG, "update check started for " + packageName + " " + versionCode + " mode " + mode);
    }
}
