/*
 * The video kind of media: its type is fixed to "video" and its thumbnail is taken from the video
 * file at path. It also supplies its own list row, a delete confirmation, and editing in an
 * EditVideo activity started for a result.
 */
package com.elritec.melody;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Media type video add to media element with the interface
 * methods allowing displays and data management in the different
 * activities
 */
class Video extends Media {

    Video(Context context, int id) {
        super(context, id);
        // Set after the database load, so both new and loaded items carry the type "video".
        type = "video";
    }

    @Override
    public View getView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
        TextView label = rowView.findViewById(R.id.label);
        // The video row leaves label empty and shows the title in label_chapo in black.
        label.setText(null);
        TextView label_chapo = rowView.findViewById(R.id.label_chapo);
        ImageView icon = rowView.findViewById(R.id.icon);
        label_chapo.setText(title);
        label_chapo.setTextColor(Color.parseColor("#000000"));
        icon.setImageBitmap(getThumbnail());
        return rowView;
    }

    @Override
    public void deleteView(final EditActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The id is copied into a final local because the click listener's own parameter named id
        // hides the field.
        final int videoId = id;
        builder.setTitle("Supprimer cette vidéo ?")
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The delete runs on a new Video read again from the database by the copied
                    // id, and the activity's media list is then reloaded.
                    Video video = new Video(context, videoId);
                    video.delete();
                    activity.loadMedia();
                }
            })

            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        builder.create();
        builder.show();
    }

    @Override
    public void editView(EditActivity activity) {
        Intent intent = new Intent(context, EditVideo.class);
        intent.putExtra("id", id);
        // The activity gets the editor's result back under request code 42.
        activity.startActivityForResult(intent, 42);
    }

    @Override
    public int save() {
        // The type is forced to "video" before the shared save writes the row.
        type = "video";
        return super.save();
    }

    @Override
    public Bitmap getThumbnail() {
        // The thumbnail is a small frame made from the file at path. ThumbnailUtils returns null
        // when it cannot make one, and the row icon is then left without a bitmap.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }
}
