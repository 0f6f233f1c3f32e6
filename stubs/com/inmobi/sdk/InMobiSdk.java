package com.inmobi.sdk;

import android.util.Log;

/**
 * Stand-in for the InMobi SDK: only its log level, which it logs.
 */
public final class InMobiSdk {
    private InMobiSdk() {
    }

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    public static void setLogLevel(LogLevel logLevel) {
        // Only logs here; InMobi's setter changes the SDK's logging.
        Log.i("InMobiSdk", "log level " + logLevel);
    }
}
