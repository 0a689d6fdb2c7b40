/*
 * Stand-in for the analytics service's ContentViewEvent, which no package registry serves: only the
 * members that Melody calls, and the name that Answers logs.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    String getContentName() {
        return contentName;
    }
}
