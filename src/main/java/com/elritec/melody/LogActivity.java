/*
 * Lists the archive table, highest id first, as rows made of a title and a French "sent on date at
 * time" line, and hands those rows to LogsAdapter. Back and the home arrow both start MainActivity
 * with the "return" extra set to 2, instead of finishing this screen.
 */
package com.elritec.melody;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

public class LogActivity extends AppCompatActivity {
    ListView lvLogs;
    String[][] archive;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logs);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Articles envoyés");

        lvLogs = findViewById(R.id.lvLogs);

        // The four names are joined into one string. SQLiteDatabase places it in the SELECT list
        // as written, which selects id, title, date and time.
        String columns[] = {DatabaseHandler.ARTICLE_COLUMN_ID + ", " + DatabaseHandler.ARTICLE_COLUMN_INTITULE + ", " +
                DatabaseHandler.ARCHIVE_COLUMN_DATE + ", " + DatabaseHandler.ARCHIVE_COLUMN_TIME};
        // "id desc" puts the highest id first. With AUTOINCREMENT keys, that is the row inserted
        // last.
        Cursor cursor = Database.getInstance().db.query(DatabaseHandler.ARCHIVE_TABLE_NAME, columns, null, null, null, null, "id desc");
        String date, time;
        cursor.moveToFirst();
        // One two-slot row per archive entry: slot 0 holds the title and slot 1 the sent line. The
        // id column is queried but never stored.
        archive = new String[cursor.getCount()][2];
        boolean loop = true;
        int j = 0;
        int indexTitle;
        int indexDate;
        int indexTime;

        // An empty table skips the loop and leaves a zero-length array, so the list shows no rows.
        if (cursor.getCount() > 0) {
            while (loop) {
                // The flag is cleared on the last row before that row is read, so it is still
                // copied and the loop ends right after. With 3 rows, j takes 0, 1 and 2 and stops
                // at 3.
                if (cursor.isLast())
                    loop = false;

                indexTitle = cursor.getColumnIndex(DatabaseHandler.ARTICLE_COLUMN_INTITULE);
                indexDate = cursor.getColumnIndex(DatabaseHandler.ARCHIVE_COLUMN_DATE);
                indexTime = cursor.getColumnIndex(DatabaseHandler.ARCHIVE_COLUMN_TIME);
                archive[j][0] = cursor.getString(indexTitle);
                date = cursor.getString(indexDate);
                time = cursor.getString(indexTime);
                // Date and time are TEXT columns and are shown exactly as stored.
                archive[j][1] = "envoyé le " + date + " à " + time;
                j++;
                cursor.moveToNext();
            }
        }

        // The cursor is closed only after every row has been copied into archive.
        cursor.close();
        LogsAdapter logsAdapter = new LogsAdapter(getApplicationContext(), archive);
        lvLogs.setAdapter(logsAdapter);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionStatus;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // Same destination and extra as onBackPressed, so both ways out behave alike.
                intent.putExtra("return", 2);
                startActivity(intent);
                onOptionStatus = true;
                break;
            default:
                onOptionStatus = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionStatus;
    }

    @Override public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("return", 2);
        // super.onBackPressed is never called, so this activity is not finished here; MainActivity
        // is started on top of it.
        startActivity(intent);
    }
}
