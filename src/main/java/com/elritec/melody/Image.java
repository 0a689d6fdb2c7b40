package com.elritec.melody;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/** Media type image add to media element, shown by DisplayPicture
 */
class Image extends Media {

    Image(Context context, int id) {
        super(context, id);
        // Set after the superclass reads the row, so it overrides whatever type was stored.
        type = "image";
    }

    @Override
    public void editView(EditActivity activity) {
        Intent displayPicture = new Intent(context, DisplayPicture.class);
        displayPicture.putExtra("imageId", id);
        // The result comes back to the activity under request code 42.
        activity.startActivityForResult(displayPicture, 42);
    }

    @Override
    public int save() {
        type = "image";
        return super.save();
    }

    /**
     * Decoded from the file at path on every call; null when the file cannot be read.
     */
    Bitmap getBitmap() {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public Bitmap getThumbnail() {
        return ThumbnailUtils.extractThumbnail(getBitmap(), 96, 96);
    }
}
