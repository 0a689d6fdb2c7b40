/*
 * Stand-in for the TagView library's TagView, which no package registry serves: only the members
 * that Melody calls. Shows each tag as a label on its tag's colour, in a row; a long press on a label
 * calls the listener with the tag and its position.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TagView extends LinearLayout {

    public interface OnTagLongClickListener {
        void onTagLongClick(Tag tag, int position);
    }

    private final ArrayList<Tag> tags = new ArrayList<>();
    private OnTagLongClickListener onTagLongClickListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTag(final Tag tag) {
        TextView label = new TextView(getContext());
        label.setText(tag.text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(tag.layoutColor);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, 0, padding);
        label.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagLongClickListener != null) {
                    onTagLongClickListener.onTagLongClick(tag, tags.indexOf(tag));
                }
                return true;
            }
        });
        tags.add(tag);
        addView(label, params);
    }

    public void remove(int position) {
        tags.remove(position);
        removeViewAt(position);
    }

    public void setOnTagLongClickListener(OnTagLongClickListener listener) {
        this.onTagLongClickListener = listener;
    }
}
