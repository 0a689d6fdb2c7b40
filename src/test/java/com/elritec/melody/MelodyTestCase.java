/*
 * Base class for Robolectric tests that drive the Melody app as a user against a BackOffice HTTP
 * server. Before each test it starts a new server on a free loopback port, points the app at that
 * server and grants the runtime permissions the app asks for. After each test it stops the server.
 * Its static helpers fill in and submit the login form, poll the main looper until a condition
 * holds, and pick an item in the last popup menu, so subclasses can chain them.
 */
package com.elritec.melody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backoffice.BackOffice;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the back-office stand-in on a free port for each test, and drives the app as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class MelodyTestCase {
    /**
     * A new server is made for each test and stopped in stopBackOffice, so no two tests share one.
     */
    BackOffice backOffice;
    Application app;

    @Before
    public void startBackOffice() throws Exception {
        // Port 0 lets the system pick a free port. The data path is relative to the working
        // directory, so tests must run from the repository's root.
        backOffice = new BackOffice(0, Paths.get("stubs/backoffice/data"));
        LoginActivity.BO_URL = "http://localhost:" + backOffice.port() + "/";
        app = RuntimeEnvironment.getApplication();
        // Granting these on the shadow application makes the app's permission checks pass without
        // a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls about every 20 ms until the 30 000 ms deadline. The condition is checked only
        // after the looper has run its queued tasks.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the tasks posted to the main thread, such as callbacks from background work.
            // Without this, a paused looper would never deliver them and the condition could not
            // turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        // Checks one last time after the deadline and fails with "timed out" if the condition is
        // still false.
        assertTrue("timed out", condition.call());
    }

    static LoginActivity submitLogin(String login, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        // The login request finishes asynchronously, so callers must wait, as login() does, before
        // they look at the result.
        activity.findViewById(R.id.bLogin).performClick();
        return activity;
    }

    /**
     * Logs in as Claire Martin, who has two canals, and leaves her user.xml in the files dir.
     * Returns what the login screen started.
     */
    static Intent login() throws Exception {
        // This pair must match a "login:password" line of data/passwords.txt, which
        // BackOffice.login checks.
        final LoginActivity activity = submitLogin("claire", "melody12");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A finishing login screen is taken as the sign that the login succeeded.
                return activity.isFinishing();
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Clears the queue so that later calls to getNextStartedActivity in the test don't see
        // this start again.
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    /** Taps the item of that title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view may wrap its list in other views, so the list is searched for
        // through the view tree.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString, so the adapter's items must turn into their
            // menu titles.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, taking the children in order, or
     * null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
