// Stand-in for the page-tracking (analytics) agent: records screen and page events in memory
// instead of sending them anywhere.
package com.analytics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PageTracker {
    private static final int MAX_RECORDS = 200;
    private static final List<String> records = new ArrayList<>();

    /** An activity came to the front. */
    public static void onResume(Context context) {
        record("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getSimpleName());
    }

    /** A named page (a fragment) became visible. */
    public static void onPageStart(String page) {
        record("start:" + page);
    }

    public static void onPageEnd(String page) {
        record("end:" + page);
    }

    /** The recorded events, oldest first, e.g. "resume:MainActivity", "start:MainScreen". */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    private static synchronized void record(String event) {
        if (records.size() == MAX_RECORDS) {
            records.remove(0);
        }
        records.add(event);
    }
}
