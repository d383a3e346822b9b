// Stands in for Google Analytics (Play services): the log level setting.
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
