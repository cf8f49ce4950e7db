// Stand-in for the game SDK's log uploader (its log server can't be had here): it keeps the records
// it is given and, when asked to post them, writes them to logcat under the tag "LogManager".
package com.galnotra.sdk.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LogManager {
    private static final String TAG = "LogManager";
    private static final LogManager INSTANCE = new LogManager();
    private final List<String> pending = new ArrayList<String>();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void insertLog(long timestamp, String json) {
        Log.d(TAG, "insertLog " + timestamp + " " + json);
        pending.add(json);
    }

    public synchronized void insertCrash(long timestamp, String json) {
        Log.d(TAG, "insertCrash " + timestamp + " " + json);
        pending.add(json);
    }

    public synchronized void postLogsImmediately() {
        for (String json : pending) {
            Log.d(TAG, "post " + json);
        }
        pending.clear();
    }
}
