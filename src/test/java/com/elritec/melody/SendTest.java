/*
 * End-to-end tests of sending an article from the editor to the BackOffice server. article()
 * builds an article in the editor. send() taps the send action, plays out BeforeSendingActivity by
 * hand, passes its result back to the editor and waits for the toast that ends the send. The first
 * test checks a successful send: the zip that the server keeps, the database afterwards and the
 * log screen. The second test checks that articles stopped by the app's own checks, by a missing
 * network or by the server are neither received nor deleted. Both tests look at the same received
 * directory that the server writes to, comparing it before and after.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

public class SendTest extends MelodyTestCase {
    /**
     * BackOffice writes each zip it accepts into this directory. Files stay here from earlier
     * runs, so tests compare against a listing taken beforehand.
     */
    private static final File RECEIVED = new File("stubs/backoffice/data/received");

    /**
     * When geo is null, no categories are added, which the app's send check then reports.
     */
    static EditActivity article(String title, String geo, String theme) {
        EditActivity edit = EditActivityTest.openEditor(null);
        EditActivityTest.write(edit, title, "Le chapo", "Premier paragraphe<br>Second paragraphe");
        if (geo != null) {
            CategoriesTest.addCategories(edit, geo, theme);
        }
        return edit;
    }

    /** Sends the article from the editor, through BeforeSendingActivity, and waits for a toast. */
    static void send(EditActivity edit, int canal, boolean urgence) throws Exception {
        // Clears earlier toasts so that the wait below can't be met by a toast from an earlier
        // step.
        ShadowToast.reset();
        shadowOf(edit).clickMenuItem(R.id.action_send);
        Intent choice = shadowOf(edit).getNextStartedActivityForResult().intent;
        BeforeSendingActivity before = Robolectric.buildActivity(BeforeSendingActivity.class, choice).setup().get();
        ((CheckBox) before.findViewById(R.id.urgenceWeekend)).setChecked(urgence);
        ViewGroup canals = (ViewGroup) before.findViewById(R.id.canals);
        // More than two children means there is a choice of canals. Canals sit one child further
        // on, so canal 2 taps child 3, and its icon must already have loaded. Otherwise the single
        // send button is used.
        if (canals.getChildCount() > 2) {
            assertEquals(View.VISIBLE, before.findViewById(R.id.beforeSendingCanal).getVisibility());
            assertNotNull(((ImageView) canals.getChildAt(1 + canal).findViewById(R.id.icon)).getDrawable());
            canals.getChildAt(1 + canal).performClick();
        } else {
            before.findViewById(R.id.sendButton).performClick();
        }
        // Robolectric does not deliver the result by itself. The code and intent set by
        // BeforeSendingActivity are passed back to the editor by hand, and without this the editor
        // never sends.
        shadowOf(edit).receiveResult(choice, shadowOf(before).getResultCode(), shadowOf(before).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private static ArrayList<File> received() {
        File[] zips = RECEIVED.listFiles();
        // listFiles gives null while the directory does not exist yet, and that case counts as no
        // zips.
        return new ArrayList<>(zips == null ? Collections.<File>emptyList() : Arrays.asList(zips));
    }

    private static int rows(String table) {
        // A query with no selection counts every row of the table.
        return Database.getInstance().db.query(table, null, null, null, null, null, null).getCount();
    }

    @Test
    public void articleIsZippedWithItsMediaSentArchivedAndLogged() throws Exception {
        // Logging in first makes the article Claire's; her user file gives the userId 12 checked
        // below.
        login();
        EditActivity edit = article("Grève à Paris", "par", "spo");
        MediaTest.attach(edit, R.id.button, "Galerie", MediaTest.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/greve.jpg")), "Cortège");
        MediaTest.attach(edit, R.id.button2, "Galerie", MediaTest.file("slogans.3gp"), "Slogans");
        ArrayList<File> before = received();

        // Canal 2 and urgence true show up below as canalId "2" and urgence "true" in article.xml.
        send(edit, 2, true);
        assertEquals("Article envoyé", ShadowToast.getTextOfLatestToast());
        // Deletion and archiving finish after the toast, so a second wait is needed here.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows("article") == 0 && rows("archive") == 1;
            }
        });
        assertEquals(0, rows("media"));
        assertEquals(0, rows("category"));

        ArrayList<File> zips = received();
        // Leaves only the zips that this send added, and there must be exactly one.
        zips.removeAll(before);
        assertEquals(1, zips.size());
        ArrayList<String> entries = new ArrayList<>();
        Document xml = null;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zips.get(0)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
                if (entry.getName().equals("article.xml")) {
                    // readAllBytes reads only to the end of the current entry, so the loop goes on
                    // with the next one.
                    xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(zip.readAllBytes()));
                }
            }
        }
        // Media are named media_1 and media_2 in the order they were attached, and article.xml is
        // written last.
        assertEquals("[media_1, media_2, article.xml]", entries.toString());
        assertEquals("12", text(xml, "userId"));
        assertEquals("2", text(xml, "canalId"));
        assertEquals("true", text(xml, "urgence"));
        assertEquals("Grève à Paris", text(xml, "title"));
        assertEquals("Le chapo", text(xml, "abstract"));
        assertEquals(2, xml.getElementsByTagName("p").getLength());
        assertEquals("Second paragraphe", xml.getElementsByTagName("p").item(1).getTextContent());
        // getTextContent joins all the text inside the element, so the file name, caption and
        // author name run together with no separators.
        assertEquals("media_1CortègeClaire Martin", xml.getElementsByTagName("photo").item(0).getTextContent());
        assertEquals("media_2Slogans", xml.getElementsByTagName("sound").item(0).getTextContent());
        assertEquals("75103", text(xml, "categories"));

        LogActivity log = Robolectric.setupActivity(LogActivity.class);
        ListView logs = (ListView) log.findViewById(R.id.lvLogs);
        View row = logs.getAdapter().getView(0, null, logs);
        assertEquals("Grève à Paris", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // Matches "envoyé le", a date of the form digits/digits/four-digit year, "à", then a time
        // with two-digit minutes.
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("envoyé le \\d+/\\d+/\\d{4} à \\d+:\\d\\d"));
    }

    @Test
    public void incompleteRefusedOrOversizedArticlesAreNotSentAndKept() throws Exception {
        // An empty title and no categories trip the app's own check. Its three messages are joined
        // by newlines, and BeforeSendingActivity is never started.
        final EditActivity incomplete = article("", null, null);
        shadowOf(incomplete).clickMenuItem(R.id.action_send);
        assertEquals("Le Titre de l'article est manquant\nCatégorie obligatoire pour le plan de classement Géographique\n"
                + "Catégorie obligatoire pour le plan de classement Thématique", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(incomplete).getNextStartedActivityForResult());
        EditActivity offline = article("Hors ligne", "par", "spo");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the app refuses to send before asking for a canal. The network
        // is put back below so that later sends can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(offline).clickMenuItem(R.id.action_send);
        assertEquals("Vous n'êtes pas connecté à internet. Veuillez vérifier votre connexion et rééessayer.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivityForResult());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Paul has one canal, so the single send button is shown; the back office wants a real title.
        submitLogin("paul", "melody27");
        // The existence of web.png in the files dir is taken here as the sign that Paul's login
        // has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "web.png").exists();
            }
        });
        ArrayList<File> before = received();
        // A title made of spaces passes the app's check, but the server trims it and refuses it.
        // The app shows that refusal after "Echec de l'envoi: ".
        send(article("   ", "par", "spo"), 1, false);
        assertEquals("Echec de l'envoi: Titre manquant", ShadowToast.getTextOfLatestToast());
        // Content that is not well-formed XML leaves article.xml out, and the back office says so.
        EditActivity ampersand = article("Pierre & Paul", "par", "spo");
        // The bare ampersand in the content is what keeps article.xml from being well-formed.
        EditActivityTest.write(ampersand, "Pierre & Paul", "Le chapo", "Pierre & Paul");
        send(ampersand, 1, false);
        assertEquals("Echec de l'envoi: article.xml absent du zip", ShadowToast.getTextOfLatestToast());

        EditActivity large = article("Gros reportage", "lyo", "cul");
        File video = MediaTest.file("long.mp4");
        // 21 << 20 is 22 020 096 bytes of random data. Seed 1 makes the file the same on every
        // run.
        byte[] noise = new byte[21 << 20];
        new Random(1).nextBytes(noise);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(noise);
        }
        MediaTest.attach(large, R.id.button3, "Galerie", video, "Long");
        send(large, 1, false);
        assertEquals("Echec de l'envoi: Le fichier est trop volumineux: impossible de l'envoyer", ShadowToast.getTextOfLatestToast());
        // None of the three refused sends added a zip to the received directory.
        assertEquals(before, received());
        // Articles that were not sent stay stored instead of being deleted as the sent one was.
        assertEquals(4, Article.getAllArticles(app).size());
    }

    private static String text(Document xml, String tag) {
        // Takes the text of the first element with that tag.
        return xml.getElementsByTagName(tag).item(0).getTextContent();
    }
}
