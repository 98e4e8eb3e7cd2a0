package com.brinedor.locker.Utils;

import android.util.Log;

import java.util.Map;

/**
 * Records the app's analytics events in the Android log.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    private EventLogger() {
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }
}
