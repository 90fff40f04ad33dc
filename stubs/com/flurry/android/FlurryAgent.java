package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Flurry analytics, as its service can't be reached here: events go to the log when
 * logging is on, and nothing leaves the device.
 */
public final class FlurryAgent {
    private static boolean logEnabled;

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.i("FlurryAgent", eventId);
        }
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            Log.i("FlurryAgent", "started with key " + apiKey);
        }
    }
}
