/*
 * Holds one shared SQLiteDatabase for the app. db stays null until setContext receives a non-null
 * context, which opens the "article" database at schema version 3 through DatabaseHandler.
 */
package com.elritec.melody;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class Database {
    private static Database ourInstance = new Database();

    static Database getInstance() {
        return ourInstance;
    }

    private Context context;
    SQLiteDatabase db;

    private Database() {
    }

    public void setContext(Context context) {
        this.context = context;
        openDatabase();
    }

    private void openDatabase() {
        if(context != null) {
            DatabaseHandler dbHandler = new DatabaseHandler(context, "article", null, 3);
            db = dbHandler.getReadableDatabase();
        }
    }

}
