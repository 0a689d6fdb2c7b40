/*
 * Defines the SQLite schema: the table and column names, and four CREATE TABLE statements that
 * onCreate runs when the database file is first made. Other classes build their queries from the
 * same name constants, so the statements and those queries agree only through these constants.
 */
package com.elritec.melody;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * These strings refer to constants declared further down. That works because every piece is a
     * compile-time constant, inlined whatever the declaration order.
     */
    private static final String ARTICLE_TABLE_CREATE = "CREATE TABLE " + DatabaseHandler.ARTICLE_TABLE_NAME + " (" + DatabaseHandler.ARTICLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DatabaseHandler.ARTICLE_COLUMN_INTITULE + " TEXT, " + DatabaseHandler.ARTICLE_COLUMN_CHAPO + " TEXT, " + DatabaseHandler.ARTICLE_COLUMN_CONTENT + " TEXT)";
    private static final String ARCHIVE_TABLE_CREATE = "CREATE TABLE " + DatabaseHandler.ARCHIVE_TABLE_NAME + " (" + DatabaseHandler.ARTICLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DatabaseHandler.ARTICLE_COLUMN_INTITULE + " TEXT, " + DatabaseHandler.ARCHIVE_COLUMN_DATE + " TEXT, " + DatabaseHandler.ARCHIVE_COLUMN_TIME + " TEXT);";
    /**
     * Category rows point to an article through articleId and carry their own categoryId. The
     * table has no primary key or unique constraint, so duplicate rows are accepted.
     */
    private static final String CATEGORY_TABLE_CREATE = "CREATE TABLE " + DatabaseHandler.CATEGORY_TABLE_NAME + " (" + DatabaseHandler.CATEGORY_COLUMN_ARTICLEID + " INTEGER, "
            + DatabaseHandler.CATEGORY_COLUMN_NAME + " TEXT, " + DatabaseHandler.CATEGORY_COLUMN_THESAURUS + " TEXT, " + DatabaseHandler.CATEGORY_COLUMN_CATEGORYID + " INTEGER);";
    /**
     * Each media row points to its article through articleId and stores a file path. type is a
     * free TEXT column; the MEDIA_TYPE_ constants below are the values this code names for it.
     */
    private static final String MEDIA_TABLE_CREATE = "CREATE TABLE " + DatabaseHandler.MEDIA_TABLE_NAME + " (" + DatabaseHandler.MEDIA_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DatabaseHandler.MEDIA_COLUMN_ARTICLEID + " INTEGER, " + DatabaseHandler.MEDIA_COLUMN_TITLE + " TEXT, " + DatabaseHandler.MEDIA_COLUMN_CREDIT + " TEXT, " + DatabaseHandler.MEDIA_COLUMN_TYPE + " TEXT, " + DatabaseHandler.MEDIA_COLUMN_PATH + " TEXT)";
    static final String ARTICLE_COLUMN_INTITULE = "title";
    static final String ARTICLE_COLUMN_CONTENT = "content";
    static final String ARTICLE_COLUMN_CHAPO = "chapo";
    static final String ARTICLE_TABLE_NAME = "article";
    static final String ARCHIVE_TABLE_NAME = "archive";
    static final String CATEGORY_TABLE_NAME = "category";
    static final String CATEGORY_COLUMN_NAME = "name";
    static final String CATEGORY_COLUMN_CATEGORYID = "categoryId";
    static final String CATEGORY_COLUMN_ARTICLEID = "articleId";
    static final String CATEGORY_COLUMN_THESAURUS = "thesaurus";
    static final String MEDIA_TABLE_NAME = "media";
    static final String ARCHIVE_COLUMN_DATE = "date";
    static final String ARCHIVE_COLUMN_TIME = "time";
    /**
     * article and media both use "id" as their key column, and the archive statement reuses
     * ARTICLE_COLUMN_ID for its own key.
     */
    static final String ARTICLE_COLUMN_ID = "id";
    static final String MEDIA_COLUMN_ID = "id";
    static final String MEDIA_COLUMN_PATH = "path";
    static final String MEDIA_COLUMN_TITLE = "title";
    static final String MEDIA_COLUMN_TYPE = "type";
    static final String MEDIA_COLUMN_CREDIT = "credit";
    static final String MEDIA_COLUMN_ARTICLEID = "articleId";
    /**
     * The three values defined for the media type column.
     */
    static final String MEDIA_TYPE_IMAGE = "image";
    static final String MEDIA_TYPE_SOUND = "sound";
    static final String MEDIA_TYPE_VIDEO = "video";

    DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is created, so an edit to these
     * statements does not reach a database that already exists.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL(ARTICLE_TABLE_CREATE);
        db.execSQL(ARCHIVE_TABLE_CREATE);
        db.execSQL(CATEGORY_TABLE_CREATE);
        db.execSQL(MEDIA_TABLE_CREATE);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
