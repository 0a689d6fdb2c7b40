/*
 * Drives EditActivity's media buttons and the screens they open: DisplayPicture, EditSound,
 * EditVideo and Pop. The helpers follow the app's result flow. choose clicks a button and a popup
 * item and returns the intent started for a result; attach answers that intent with a file URI;
 * title fills the Pop opened next and hands its result back; lastRow reads the editor's newest
 * row. The tests cover pictures from the gallery and the camera, sounds that are recorded or
 * picked, a recorder whose first start fails, video playback, deletion and denied permissions.
 */
package com.elritec.melody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

public class MediaTest extends MelodyTestCase {

    static File jpeg(File file) throws Exception {
        // FileOutputStream fails when the folder is missing, so the folders are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Real JPEG bytes are written, so any code that decodes the file gets a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // An empty file is enough where only the path and the extension matter, such as a rejected
        // gif or a picked 3gp or mp4.
        new FileOutputStream(file).close();
        return file;
    }

    /** Titles the media in the Pop that the caller opened last, and hands its result back. */
    static void title(Activity caller, String title) {
        // The caller can be EditActivity or EditSound, whichever started the Pop.
        Intent popIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        Pop pop = Robolectric.buildActivity(Pop.class, popIntent).setup().get();
        pop.etLegend.setText(title);
        shadowOf(pop).clickMenuItem(R.id.action_save);
        // Robolectric's back finishes without calling Pop.finish, which a device calls.
        pop.finish();
        // The Pop's result code reaches the caller as if the Pop had returned, with no data.
        shadowOf(caller).receiveResult(popIntent, shadowOf(pop).getResultCode(), null);
    }

    /** Opens the popup of that button, picks that item, and answers with the file. */
    static Intent choose(EditActivity edit, int button, String item) {
        edit.findViewById(button).performClick();
        // The popup item is chosen by its label.
        clickPopupItem(item);
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    static View attach(EditActivity edit, int button, String item, File file, String title) {
        // The file answers the request with RESULT_OK and a file URI, as a gallery would.
        shadowOf(edit).receiveResult(choose(edit, button, item), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        title(edit, title);
        return lastRow(edit);
    }

    static View lastRow(EditActivity edit) {
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.RelativeLayout);
        // Media rows are appended after the editor's other views, so the last child is the newest
        // row.
        return list.getChildAt(list.getChildCount() - 1);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rowTitle(View row) {
        // The label_chapo view of a media row holds the media title.
        return ((TextView) row.findViewById(R.id.label_chapo)).getText().toString();
    }

    @Test
    public void picturesFromGalleryAndCameraAreCreditedTitledShownAndEdited() throws Exception {
        // The test logs in before attaching, and the picture's credit is then expected to be the
        // user's full name.
        login();
        EditActivity edit = EditActivityTest.openEditor(null);
        File picture = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/manif.jpg"));
        View row = attach(edit, R.id.button, "Galerie", picture, "Manifestation");
        assertEquals("Manifestation", rowTitle(row));
        // Attaching a picture alone stores the article.
        Article article = Article.getAllArticles(app).get(0);
        Image image = (Image) article.getMedias().get(0);
        assertEquals("Claire Martin", image.getCredit());
        // The picked file's own path is stored.
        assertEquals(picture.getPath(), image.getPath());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.lvArticles);
        ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        // The list row's thumbnail is decoded from the attached picture.
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        shadowOf(edit).receiveResult(choose(edit, R.id.button, "Galerie"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("anim.gif"))));
        // The gif is refused with a toast, no Pop opens and the media count stays at 1.
        assertEquals("Impossible d'ajouter l'image: format invalide", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertEquals(1, article.getMedias().size());

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity that handles ACTION_IMAGE_CAPTURE in the default category is
        // registered, so the capture intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, captures);
        Intent capture = choose(edit, R.id.button, "Appareil photo");
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent carries a FileProvider URI for the camera to write to.
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        // The test writes the shot where that URI points under Melody and then answers with no
        // data, so the app must use the file it chose.
        File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "Melody/" + output.getLastPathSegment()));
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        title(edit, "Portrait");
        assertEquals(shot.getPath(), article.getMedias().get(1).getPath());

        // Tapping the picture row opens DisplayPicture for a result.
        row.performClick();
        Intent display = shadowOf(edit).getNextStartedActivityForResult().intent;
        DisplayPicture displayPicture = Robolectric.buildActivity(DisplayPicture.class, display).setup().get();
        assertNotNull(((ImageView) displayPicture.findViewById(R.id.picDisplay)).getDrawable());
        // The credit menu shows the field, OK hides it, and back stores the credit, which a fresh
        // Image read by id returns.
        shadowOf(displayPicture).clickMenuItem(R.id.action_credit);
        EditText credit = (EditText) displayPicture.findViewById(R.id.editCredit);
        assertEquals(View.VISIBLE, credit.getVisibility());
        credit.setText("AFP");
        displayPicture.findViewById(R.id.bOKcredit).performClick();
        assertEquals(View.INVISIBLE, credit.getVisibility());
        displayPicture.onBackPressed();
        assertEquals("AFP", new Image(app, image.getId()).getCredit());
    }

    @Test
    public void soundsRecordedOrPickedAreTitledAndOpenInThePlayer() throws Exception {
        // Every player source reports a 1000 ms duration with no preparation delay, so players can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        EditActivity edit = EditActivityTest.openEditor(null);
        Intent recorder = choose(edit, R.id.button2, "Dictaphone");
        EditSound editSound = Robolectric.buildActivity(EditSound.class, recorder).setup().get();
        // The first click starts recording and the second stops it.
        editSound.findViewById(R.id.savesong).performClick();
        editSound.findViewById(R.id.savesong).performClick();
        // The title menu opens a Pop from EditSound, which title answers.
        shadowOf(editSound).clickMenuItem(R.id.action_title);
        title(editSound, "Interview");
        editSound.onBackPressed();
        // EditSound's result code is handed to the editor, which then shows the new row.
        shadowOf(edit).receiveResult(recorder, shadowOf(editSound).getResultCode(), null);
        View recorded = lastRow(edit);
        assertEquals("Interview", rowTitle(recorded));
        // The recording exists as a file on disk.
        assertTrue(new File(Article.getAllArticles(app).get(0).getMedias().get(0).getPath()).exists());

        assertEquals("Ambiance", rowTitle(attach(edit, R.id.button2, "Galerie", file("rue.3gp"), "Ambiance")));

        recorded.performClick();
        Intent player = shadowOf(edit).getNextStartedActivityForResult().intent;
        editSound = Robolectric.buildActivity(EditSound.class, player).setup().get();
        // A recorded sound opens with a player ready and the chronometer hidden.
        assertNotNull(editSound.mediaPlayer);
        assertEquals(View.INVISIBLE, editSound.chronometer.getVisibility());
    }

    @Test
    public void recorderSurvivesAFailedStartAndReleasesPlayerAndMicrophone() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A plain file named Melody sits where the storage folder is expected, so the first click
        // does not start recording.
        File storage = new File(Environment.getExternalStorageDirectory(), "Melody");
        storage.getParentFile().mkdirs();
        new FileOutputStream(storage).close();
        Intent recorder = choose(EditActivityTest.openEditor(null), R.id.button2, "Dictaphone");
        EditSound editSound = Robolectric.buildActivity(EditSound.class, recorder).setup().get();
        View mic = editSound.findViewById(R.id.savesong);
        mic.performClick();
        assertFalse(editSound.isRecording);
        // Removing that file lets the next two clicks start and stop a recording.
        storage.delete();
        mic.performClick();
        mic.performClick();
        // Work posted to the main looper runs here, and after it a player exists.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = editSound.mediaPlayer;
        // A further click asks for confirmation; once it is confirmed, the player taken before is
        // in the END state.
        mic.performClick();
        confirm();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        MediaRecorder microphone = editSound.mediaRecorder;
        // Back releases the microphone and returns RESULT_OK.
        editSound.onBackPressed();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
        assertEquals(Activity.RESULT_OK, shadowOf(editSound).getResultCode());
    }

    @Test
    public void videoIsTitledOpensInItsPlayerAndMediaAreDeletedByLongPress() throws Exception {
        EditActivity edit = EditActivityTest.openEditor(null);
        // The picture is attached first, so the video row is not the only media row.
        attach(edit, R.id.button, "Galerie", jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg")), "Photo");
        View video = attach(edit, R.id.button3, "Galerie", file("clip.mp4"), "Reportage");
        assertEquals("Reportage", rowTitle(video));
        video.performClick();
        EditVideo editVideo = Robolectric.buildActivity(EditVideo.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        // The video player loads the picked file.
        assertTrue(shadowOf((android.widget.VideoView) editVideo.findViewById(R.id.videoView)).getVideoPath().endsWith("clip.mp4"));

        ViewGroup list = (ViewGroup) edit.findViewById(R.id.RelativeLayout);
        // The second-to-last row is the picture; once it is deleted, the video is the last row.
        list.getChildAt(list.getChildCount() - 2).performLongClick();
        confirm();
        assertEquals("Reportage", rowTitle(lastRow(edit)));
        lastRow(edit).performLongClick();
        confirm();
        // With both deleted, the last child is the THEME tag view and no media is stored.
        assertEquals(R.id.tag_group2, lastRow(edit).getId());
        assertEquals(0, Article.getAllArticles(app).get(0).getMedias().size());
    }

    @Test
    public void missingPermissionShowsUnauthorisedAndOpensNothing() {
        // Reading storage and recording audio are both denied.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        EditActivity edit = EditActivityTest.openEditor(null);
        edit.findViewById(R.id.button).performClick();
        // The gallery without read permission shows the unauthorized toast and starts nothing.
        clickPopupItem("Galerie");
        assertEquals("Action non autorisée: permission refusée", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        ShadowToast.reset();
        // EditSound without the microphone shows the same toast and finishes.
        EditSound editSound = Robolectric.setupActivity(EditSound.class);
        assertEquals("Action non autorisée: permission refusée", ShadowToast.getTextOfLatestToast());
        assertTrue(editSound.isFinishing());
    }
}
