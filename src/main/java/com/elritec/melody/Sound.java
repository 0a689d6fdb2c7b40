/*
 * Audio kind of Media: the type stays "sound", editing opens EditSound with the media's id for a
 * result, and the thumbnail is the fixed mic drawable rather than anything read from the file.
 */
package com.elritec.melody;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Media type sound add to media element, recorded and played by EditSound
 */
class Sound extends Media {

    Sound(Context context, int id) {
        super(context, id);
        type = "sound";
    }

    @Override
    public void editView(EditActivity activity) {
        Intent editSound = new Intent(context, EditSound.class);
        editSound.putExtra("id", id);
        activity.startActivityForResult(editSound, 42);
    }

    @Override
    public int save() {
        // Set again before saving, so the stored type is "sound" even if type was changed after
        // construction.
        type = "sound";
        return super.save();
    }

    @Override
    public Bitmap getThumbnail() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.mic);
    }
}
