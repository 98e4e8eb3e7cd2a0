// Stand-in for the Flurry analytics SDK: events are dropped (EventLogger records them).
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }
}
