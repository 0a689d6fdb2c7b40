/*
 * Gates both touch entry points of a ScrollView with one flag. While the flag is false the view
 * neither intercepts nor handles touches, so it does not scroll, but its children still get their
 * events.
 */
package com.elritec.melody;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be turned off, as EditActivity does while sending.
 */
public class SpecialScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public SpecialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture to the children.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
