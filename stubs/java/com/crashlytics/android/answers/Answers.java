/*
 * Stand-in for the analytics service's Answers, which no package registry serves: only the members
 * that Melody calls. It sends nothing and only writes each event to the log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view: " + event.getContentName());
    }
}
