/*
 * Shows each log entry, a two-string array, as one list row. The first string goes into the label
 * view and the second into the time view, both in black text, and rows that the list hands back
 * are reused instead of being inflated again.
 */
package com.elritec.melody;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter for the logs screen.
 *
 */
class LogsAdapter extends ArrayAdapter<String[]> {

    LogsAdapter(Context context, String[][] values) {
        super(context, R.layout.listview_logs, values);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View logsView;
        // A row is inflated only when the list has no recycled view to give. The false argument
        // leaves it to the list to attach the row to its parent.
        if (convertView == null) {
            logsView = inflater.inflate(R.layout.listview_logs, parent, false);
        } else {
            logsView = convertView;
        }
        TextView titre = logsView.findViewById(R.id.label);
        titre.setTextColor(Color.BLACK);

        TextView time = logsView.findViewById(R.id.time);

        time.setTextColor(Color.BLACK);

        // Each entry must have at least two strings: index 0 is the label and index 1 the time.
        String[] log= getItem(position);
        if (log != null) {
            titre.setText(log[0]);
            time.setText(log[1]);
        }

        return logsView;
    }
}
