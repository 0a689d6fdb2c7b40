/*
 * Drives EditActivity's two category search boxes and checks the suggestions, the tags and the
 * stored rows. type sets a query and reads the "nom" column of the suggestion cursor, pick fires
 * the drop-down's item listener directly, and categoryRows counts an article's rows; addCategories
 * chains type and pick for the other tests. The test checks when suggestions appear, that chosen
 * categories leave later suggestions whatever the case, that a long press removes a tag and only
 * this article's row, and that tags return when the article is reopened.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.cunoraz.tagview.TagView;

import java.util.ArrayList;

import org.junit.Test;

public class CategoriesTest extends MelodyTestCase {

    /** Types the text in a search box and returns the names it suggests. */
    static ArrayList<String> type(EditActivity edit, int searchId, String text) {
        SearchView search = (SearchView) edit.findViewById(searchId);
        search.setQuery(text, false);
        ArrayList<String> names = new ArrayList<>();
        // The adapter stays null until a query produces suggestions, and in that case the method
        // returns an empty list.
        if (search.getSuggestionsAdapter() != null) {
            Cursor cursor = search.getSuggestionsAdapter().getCursor();
            // Names are collected in cursor order, which is the order the tests compare.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("nom")));
            }
        }
        return names;
    }

    /** Taps the suggestion at that position, as the search box's drop-down does. */
    static void pick(EditActivity edit, int searchId, int position) {
        SearchView search = (SearchView) edit.findViewById(searchId);
        // The SearchView's inner text field is found through the platform id search_src_text;
        // calling its listener with position as both position and id stands in for a tap, without
        // any popup being shown.
        AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(
                search.getContext().getResources().getIdentifier("search_src_text", "id", "android"));
        text.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    static void addCategories(EditActivity edit, String geo, String theme) {
        type(edit, R.id.svCategories, geo);
        // The first suggestion is always taken, so each query must put the wanted category first.
        pick(edit, R.id.svCategories, 0);
        type(edit, R.id.svCatThematiques, theme);
        pick(edit, R.id.svCatThematiques, 0);
    }

    private static int categoryRows(int articleId) {
        // Rows of both thesauri are counted for that article.
        Cursor rows = Database.getInstance().db.rawQuery("SELECT * FROM category WHERE articleId = ?", new String[]{String.valueOf(articleId)});
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void suggestionsAreAddedAsTagsAndRemovedByLongPress() {
        EditActivity edit = EditActivityTest.openEditor(null);
        assertNull(((SearchView) edit.findViewById(R.id.svCategories)).getSuggestionsAdapter());
        type(edit, R.id.svCategories, "pa");
        // Two letters still give no adapter.
        assertNull(((SearchView) edit.findViewById(R.id.svCategories)).getSuggestionsAdapter());

        assertEquals("[Paris, Parthenay, Montparnasse]", type(edit, R.id.svCategories, "par").toString());
        pick(edit, R.id.svCategories, 0);
        // Paris, already chosen, is missing from the later suggestions even though the query is in
        // upper case.
        assertEquals("[Parthenay, Montparnasse]", type(edit, R.id.svCategories, "PAR").toString());
        assertEquals("[Sport]", type(edit, R.id.svCatThematiques, "spo").toString());
        pick(edit, R.id.svCatThematiques, 0);

        TagView geo = (TagView) edit.findViewById(R.id.tag_group);
        TagView theme = (TagView) edit.findViewById(R.id.tag_group2);
        assertEquals(1, geo.getChildCount());
        assertEquals(1, theme.getChildCount());
        // No save was called, so picking a category alone has stored the article.
        Article article = Article.getAllArticles(app).get(0);
        assertEquals("Paris", article.getCategories("GEO").get(0).getName());
        assertEquals(103, (int) article.getCategories("THEME").get(0).getId());

        // Another article filed under Paris keeps its row when this one drops it.
        Article other = new Article(0, app);
        other.addCategory("75", "Paris", "GEO");

        // A long press on the only GEO tag removes the tag and this article's GEO row.
        geo.getChildAt(0).performLongClick();
        assertEquals(0, geo.getChildCount());
        assertEquals(0, article.getCategories("GEO").size());
        assertEquals(1, article.getCategories("THEME").size());
        assertEquals(1, categoryRows(other.getId()));
        // A second theme is added so that long-pressing the tag at index 1 removes the new one and
        // leaves the first.
        type(edit, R.id.svCatThematiques, "cul");
        pick(edit, R.id.svCatThematiques, 0);
        theme.getChildAt(1).performLongClick();
        assertEquals(1, theme.getChildCount());
        assertEquals(103, (int) article.getCategories("THEME").get(0).getId());
        assertEquals(1, article.getCategories("THEME").size());

        // Reopening rebuilds the tags from the database, which shows the removals were stored.
        edit = EditActivityTest.openEditor(article.getId());
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.tag_group)).getChildCount());
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.tag_group2)).getChildCount());
    }
}
