/*
 * Checks how EditActivity saves articles when it is left. openEditor starts the activity through
 * its full lifecycle, with the "id" extra only when an id is given, the same extra that
 * MainActivity passes for a row. write fills the title, the chapo and the rich-text body. One test
 * saves with back, sees the list and the reopened fields, then changes the title and saves with
 * home; the other checks that an empty new article and an unknown id store nothing.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditActivityTest extends MelodyTestCase {

    static EditActivity openEditor(Integer id) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditActivity.class);
        // Without the extra the editor starts a new article; with it, it loads that row.
        if (id != null) {
            intent.putExtra("id", id);
        }
        // setup drives the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    static void write(EditActivity edit, String title, String chapo, String html) {
        ((EditText) edit.findViewById(R.id.etTitle)).setText(title);
        ((EditText) edit.findViewById(R.id.chapo)).setText(chapo);
        ((RichEditor) edit.findViewById(R.id.editor)).setHtml(html);
    }

    @Test
    public void articleIsSavedByBackReopenedAndUpdatedByHome() {
        EditActivity edit = openEditor(null);
        write(edit, "Mon titre", "Mon chapo", "<b>Gras</b> et normal");
        // Back saves the article and then starts MainActivity.
        edit.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        ArrayList<Article> articles = Article.getAllArticles(app);
        assertEquals(1, articles.size());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ((ListView) main.findViewById(R.id.lvArticles)).getAdapter().getCount());

        edit = openEditor(articles.get(0).getId());
        assertEquals("Mon titre", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Mon chapo", ((EditText) edit.findViewById(R.id.chapo)).getText().toString());
        // The body comes back as the same HTML string, tags included.
        assertEquals("<b>Gras</b> et normal", ((RichEditor) edit.findViewById(R.id.editor)).getHtml());

        ((EditText) edit.findViewById(R.id.etTitle)).setText("Titre changé");
        // Home also saves, and it updates the same row instead of adding one, so the count stays
        // 1.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        articles = Article.getAllArticles(app);
        assertEquals(1, articles.size());
        assertEquals("Titre changé", articles.get(0).getTitle());
    }

    @Test
    public void emptyNewOrGoneArticleSavesNothing() {
        EditActivity edit = openEditor(null);
        // A new article left empty is not stored.
        edit.onBackPressed();
        // An id with no row left, such as an article sent meanwhile, opens an empty editor.
        edit = openEditor(999);
        assertEquals("", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        edit.onBackPressed();
        assertEquals(0, Article.getAllArticles(app).size());
    }
}
