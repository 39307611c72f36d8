/*
 * One eager instance keeps every event in memory and also writes it to the Android log under the
 * tag RecordService. The page and exception helpers only shape their arguments into recordEvent's
 * key/value form.
 */
package com.idv.identity.platform.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each recorded event as its name followed by its key/value pairs, and logs it.
 */
public final class RecordService {
    private static final RecordService INSTANCE = new RecordService();
    /**
     * Synchronized, so rows can be added from any thread.
     */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(RecordLevel level, String event, String... keyValues) {
        // A row is the event name followed by the pairs: recordEvent(LOG_INFO, "ocrScanExit",
        // "status", "x") stores ocrScanExit, status, x and logs "ocrScanExit status x". The pair
        // count isn't checked.
        String[] row = new String[keyValues.length + 1];
        row[0] = event;
        System.arraycopy(keyValues, 0, row, 1, keyValues.length);
        events.add(row);
        Log.println(level == RecordLevel.LOG_ERROR ? Log.ERROR : Log.INFO, "RecordService", String.join(" ", row));
    }

    public void recordEventPage(RecordLevel level, String event, String page, String cost, String result) {
        recordEvent(level, event, "page", page, "cost", cost, "result", result);
    }

    public void recordException(Throwable th) {
        recordEvent(RecordLevel.LOG_ERROR, "exception", "exception", Log.getStackTraceString(th));
    }
}
