/*
 * Stand-in for the analytics service's SDK (not available here): it keeps the tracker's state
 * (initialized, disabled, user id) and writes each event to the log instead of reporting it.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private boolean initialized;
    private boolean disabled;
    private String userId;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public void disableReport() {
        disabled = true;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParam(int index, String key, String value) {
        Log.d(TAG, "param " + index + " " + key + "=" + value);
    }

    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        if (!disabled) {
            Log.d(TAG, "event " + category + " " + action + " " + label + " " + value + " user "
                    + userId + (params == null ? "" : " " + params));
        }
    }

    public void trackResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public void trackPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
