/*
 * Runs the login screen against the test back office. The first test checks that a right login
 * stores user.xml as received, stores one icon file per canal named after its URL, and opens the
 * list. The second tries a wrong password, empty fields and a stopped back office, and expects a
 * toast, no navigation and no user.xml each time.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends MelodyTestCase {

    @Test
    public void rightLoginSavesUserAndIconsAndOpensList() throws Exception {
        Intent started = login();
        File files = app.getFilesDir();
        assertTrue(new String(Files.readAllBytes(new File(files, "user.xml").toPath()), "UTF-8").contains("<id>12</id>"));
        assertTrue(new File(files, "web.png").length() > 0);
        assertTrue(new File(files, "print.png").length() > 0);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordEmptyLoginOrNoBackOfficeShowsErrorAndStays() throws Exception {
        String refused = "Identifiant ou mot de passe incorrect";
        String unreachable = "Connexion au back office impossible";
        // Each entry holds login, password and expected toast; the last entry uses working
        // credentials, so only the stopped back office can make it fail.
        for (String[] credentials : new String[][]{{"claire", "wrong", refused}, {"", "", refused}, {"claire", "melody12", unreachable}}) {
            if (credentials[2].equals(unreachable)) {
                // The back office is stopped only for the last entry, which is why that entry
                // comes last.
                backOffice.stop();
            }
            ShadowToast.reset();
            final LoginActivity activity = submitLogin(credentials[0], credentials[1]);
            // The answer arrives on a background thread, so the test polls until a toast exists.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(credentials[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A refused or failed login writes no user.xml.
            assertFalse(new File(app.getFilesDir(), "user.xml").exists());
        }
    }
}
