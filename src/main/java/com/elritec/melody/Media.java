/*
 * A media item belonging to an article, such as an image, sound or video, kept as one row of the
 * "media" table and found by its id. An id of 0 marks an item not yet stored: the constructor then
 * reads nothing, and save() inserts a row and keeps the new id, so later saves update that row.
 * Subclasses replace the display and edit hooks (getView, getThumbnail, editView, deleteView) and
 * may override save, while the base versions give a plain row with no thumbnail and an empty edit
 * action.
 */
package com.elritec.melody;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Elements that can be added to an article : images, video, sound
 * and particularly the interface methods that must be implemented
 */
class Media {
    protected String title, type;
    protected int id;
    private int articleId;
    private String credit;
    String path;
    protected Context context;

    /**
     * For a non-zero id, every field is filled from the matching database row. For id 0 they stay
     * null or 0 until set.
     */
    Media(Context context, int id) {
        this.context = context;
        this.id = id;
        //Retrieves information of the media in the database using its ID
        if (this.id != 0) {
            String[] columns = {"articleId", "title", "credit",
                    "path", "type"};
            String[] selectionArgs = {String.valueOf(this.id)};
            Database db = Database.getInstance();
            Cursor cursor = db.db.query("media", columns, "id = ?", selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            // Column positions are looked up by name, so the order of the columns array does not
            // matter.
            int columnIndex = cursor.getColumnIndex("articleId");
            articleId = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("title");
            title = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("credit");
            credit = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("path");
            path = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("type");
            type = cursor.getString(columnIndex);
            cursor.close();
        }
    }

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getArticleId() {
        return articleId;
    }

    void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getCredit() {
        return credit;
    }

    void setCredit(String credit) {
        this.credit = credit;
    }

    String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }

    /**
     * Turns the stored path string into a Uri. No file access happens here.
     */
    Uri getUri() {
        return Uri.parse(path);
    }

    String getType() {
        return type;
    }

    //Methods that will be overridden
    //Make the item look good in media objects cart
    View getView(ViewGroup parent) {
        // The base row puts the title in label_chapo and the thumbnail in the icon. The base
        // getThumbnail returns null, so a plain Media row shows no picture.
        View rowView = LayoutInflater.from(context).inflate(R.layout.rowlayout, parent, false);
        ((TextView) rowView.findViewById(R.id.label_chapo)).setText(title);
        ((ImageView) rowView.findViewById(R.id.icon)).setImageBitmap(getThumbnail());
        return rowView;
    }

    //Make the item look good in media objects cart
    Bitmap getThumbnail() {
        return null;
    }

    //Saves the object data into database
    int save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("articleId", articleId);
        contentValues.put("title", title);
        contentValues.put("credit", credit);
        contentValues.put("path", path);
        contentValues.put("type", type);
        Database db = Database.getInstance();
        // The id decides the operation: non-zero updates the existing row, zero inserts a new one.
        // SQLiteDatabase.insert returns a long, cast here to int, and gives -1 when the insert
        // fails.
        if (id != 0) {
            db.db.update("media", contentValues, "id=?", new String[]{String.valueOf(id)});
        } else {
            id = (int)db.db.insert("media", null, contentValues);
        }
        return id;
    }

    //Deletes the object data from database
    void delete() {
        Database db = Database.getInstance();
        db.db.delete("media", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Does nothing for a plain Media. Subclasses open their own editor here.
     */
    void editView(EditActivity activity) {
    }

    //Relies when the delete icon is touched
    void deleteView(final EditActivity activity) {
        // The row is deleted only when Ok is chosen, and the activity then reloads its media list.
        // Annuler just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Supprimer ce média ?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                        activity.loadMedia();
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }
}
