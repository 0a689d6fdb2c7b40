/*
 * Fills the database with two articles and one archive row, then checks MainActivity's list, its
 * row tap and its two menu actions. Rows come newest first and show the title and the chapo; the
 * content is shown when the chapo is empty, and a placeholder image appears when there is no
 * media. A tap passes the article id. The log lists archive rows with their date and time, and
 * "new" opens the editor without an id.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends MelodyTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsArticlesNewestFirstOpensThemAndTheLog() {
        // The database needs a context before the articles are saved, because no activity has set
        // one yet.
        Database.getInstance().setContext(app);
        Article first = new Article(0, app);
        first.setTitle("Premier");
        // The empty chapo makes this row show the content instead, as asserted below.
        first.setChapo("");
        first.setContent("Le contenu");
        first.save();
        Article second = new Article(0, app);
        second.setTitle("Second");
        second.setChapo("Le chapo");
        second.save();
        // The archived entry goes straight into the archive table, without an Article.
        ContentValues sent = new ContentValues();
        sent.put("title", "Déjà envoyé");
        sent.put("date", "3/12/2026");
        sent.put("time", "9:07");
        Database.getInstance().db.insert("archive", null, sent);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.lvArticles);
        // Only the two articles are listed; the archive row is not.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The article saved last comes first.
        assertEquals("Second", text(row, R.id.label));
        assertEquals("Le chapo", text(row, R.id.label_chapo));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Premier", text(row, R.id.label));
        assertEquals("Le contenu", text(row, R.id.label_chapo));
        assertEquals(R.drawable.nopicture, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        // Position 1 is the first article, so its id must travel in the intent.
        list.performItemClick(row, 1, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((int) first.getId(), edit.getIntExtra("id", 0));

        shadowOf(main).clickMenuItem(R.id.action_logs);
        Intent logs = shadowOf(main).getNextStartedActivity();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, logs).setup().get();
        ListView lvLogs = (ListView) log.findViewById(R.id.lvLogs);
        row = lvLogs.getAdapter().getView(0, null, lvLogs);
        assertEquals("Déjà envoyé", text(row, R.id.label));
        // The log row puts the date and the time into one sentence.
        assertEquals("envoyé le 3/12/2026 à 9:07", text(row, R.id.time));
        log.onBackPressed();
        // Back from the log starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_new);
        // A new article is opened without an id extra.
        assertTrue(!shadowOf(main).getNextStartedActivity().hasExtra("id"));
    }
}
