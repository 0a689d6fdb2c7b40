/*
 * Binds each String[] of the backing array to one list row: element 1 becomes the black label
 * text, and element 2 picks the icon, which is decoded from a file in the app's files directory.
 * getView reuses the recycled row when the list passes one in and inflates the layout otherwise,
 * then fills the label and icon on every call.
 */
package com.elritec.melody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CanalAdapter extends ArrayAdapter<String[]> {
    private Context context;

    CanalAdapter(Context context, String[][] values) {
        super(context, R.layout.canallayout, values);
        this.context = context;
    }

    @Override @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null) {
            rowView = inflater.inflate(R.layout.canallayout, parent, false);
        }
        else
            rowView = convertView;

        TextView textView = rowView.findViewById(R.id.label);
        ImageView imageView = rowView.findViewById(R.id.icon);

        // Element 0 of a row is never read here; only elements 1 and 2 matter to this adapter.
        textView.setText(getItem(position)[1]);
        textView.setTextColor(Color.BLACK);

        // The icon is read from the app's files directory, named after the last part of its URL
        imageView.setImageBitmap(getBitmapFromURL(getItem(position)[2]));
        return rowView;
    }

    private Bitmap getBitmapFromURL(String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, and
        // a null bitmap leaves the icon empty instead of failing.
        return BitmapFactory.decodeFile(context.getFilesDir()+"/"+Globals.getLastBitFromUrl(src),options);
    }
}
