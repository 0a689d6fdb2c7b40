/*
 * Records or plays back one sound attached to an article. With no "id" extra (id 0) it checks the
 * microphone and storage permissions and arms the mic button, which starts a take, stops it, or
 * asks before replacing an existing one. With an id it plays the stored path. A take is written to
 * a timestamped .3g2 file in a Melody folder on external storage. The activity itself is the
 * MediaPlayerControl behind the player bar and forwards each call to the current MediaPlayer;
 * leaving saves the last take's path on the Sound.
 */
package com.elritec.melody;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.MediaController;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditSound extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl  {
    /**
     * True between a successful start in recordSound and stopRecording; it decides what the next
     * tap on the mic button does.
     */
    boolean isRecording = false;
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    AudioController mediaController;
    ImageButton micButton;
    Chronometer chronometer;
    /**
     * The latest take's file. It is null until recordSound sets it and becomes null again after a
     * failed start; a non-null value triggers both the overwrite prompt and the save on leaving.
     */
    File soundFile;
    /**
     * Bound to the looper of the main thread, where the activity is built, so the work posted from
     * onPrepared runs there.
     */
    Handler handler = new Handler();
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 2;
    private static int REQUEST_EDIT_TITLE = 1;
    private Sound sound;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sound);
        setTitle("Enregistrement Audio");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        micButton = findViewById(R.id.savesong);
        chronometer = findViewById(R.id.chronometer);
        mediaController = new AudioController(this);

        // Id 0 stands for a new sound with nothing recorded yet, and it selects the recorder path
        // below.
        int sId = getIntent().getIntExtra("id",0);
        sound = new Sound(this, sId);
        // A sound loaded without an article gets the "articleId" extra, which ties a new take to
        // the article that opened this screen.
        if(sound.getArticleId() == 0)
            sound.setArticleId(getIntent().getIntExtra("articleId",0));

        if (sId == 0)
            checkPermissionAndEnableRecorder();
        else
            enablePlayer();
    }

    private void enablePlayer() {
        // The player is built once and kept until disablePlayer releases it and clears the
        // reference.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(EditSound.this);
        }
        chronometer.setVisibility(View.INVISIBLE);
        mediaController.show();
        mediaController.setVisibility(View.VISIBLE);

        try {
            // Every call reaches a fresh player: onCreate starts with none, and recordSound
            // releases the previous one before a take. This matters because setDataSource needs an
            // idle player. An IOException is only printed, and the player is then left unprepared.
            mediaPlayer.setDataSource(sound.getPath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the player UI, releases the player and drops the reference, so the next enablePlayer
     * builds a new MediaPlayer.
     */
    private void disablePlayer() {
        chronometer.setVisibility(View.VISIBLE);
        mediaController.hidePlayer();
        mediaController.setVisibility(View.INVISIBLE);
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    private void checkPermissionAndEnableRecorder() {
        // Both permissions must already be granted; this method does not request either one.
        boolean permissionRecordCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean permissionStoreCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!permissionRecordCheck || !permissionStoreCheck) {
            // If either permission is missing, the notice is shown and the screen closes without
            // arming the recorder.
            Globals.displayUnauthorizedAction(this);
            this.finish();
        }
        else {
            enableRecorder();
        }
    }

    private void enableRecorder() {
        // One recorder is reused for every take. recordSound configures it again each time, which
        // MediaRecorder requires after stop or reset.
        mediaRecorder = new MediaRecorder();

        micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checks run in this order: a running take is stopped first; otherwise an
                // existing file means a replacement needs confirmation; only when there is no file
                // does a tap start recording.
                if (isRecording)
                    stopRecording();
                else if (soundFile != null) {
                    Dialog dialog = onCreateDialogSingleChoice();
                    dialog.show();
                }
                else
                    recordSound();
            }
        });
    }

    /**
     * On any exception the recorder, the button and the chronometer go back to their idle state,
     * and no recording is kept.
     */
    private void recordSound(){
        try {
            // The player is released first, so playback of the previous take stops and
            // enablePlayer later builds a new player for the new file.
            disablePlayer();
            micButton.setImageResource(R.drawable.mic_red);
            isRecording = true;

            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            chronometer.setTextColor(Color.parseColor("#ed1c24"));

            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare and start. A call out of order throws, and the catch below
            // handles that.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // createTempFile creates the file on disk here, before prepare and start run.
            soundFile = createSoundFile();
            mediaRecorder.setOutputFile(soundFile.getPath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // reset returns the recorder to its initial state, so the next tap can configure it
            // from the start.
            mediaRecorder.reset();
            soundFile = null;
            isRecording = false;
            micButton.setImageResource(R.drawable.mic);
            chronometer.stop();
            chronometer.setTextColor(Color.parseColor("#9ba3ae"));
        }
    }

    private void stopRecording() {
        // The path is set on the Sound only in memory. It is stored when the title menu saves the
        // sound or when the user leaves.
        sound.setPath(soundFile.getPath());
        micButton.setImageResource(R.drawable.mic);
        isRecording = false;
        chronometer.stop();
        chronometer.setTextColor(Color.parseColor("#9ba3ae"));

        // stop finishes writing the file before enablePlayer opens it for playback.
        mediaRecorder.stop();
        micButton.setEnabled(true);

        enablePlayer();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are reported as not handled.
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_sound_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_title:
                // The sound is saved before Pop opens, so Pop works from the stored record, and
                // the id passed below is read after that save.
                sound.save();
                Intent intent = new Intent(EditSound.this, Pop.class);
                intent.putExtra("id", sound.getId());
                startActivityForResult(intent, REQUEST_EDIT_TITLE);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_EDIT_TITLE && resultCode == Activity.RESULT_OK)
            sound = new Sound(this, sound.getId());
    }

    /**
     * These MediaPlayerControl methods forward to mediaPlayer, which exists between enablePlayer
     * and disablePlayer; the controller is hidden outside that span.
     */
    @Override public void start() {
        mediaPlayer.start();
    }

    @Override public void pause() {
        mediaPlayer.pause();
    }

    @Override public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override public int getBufferPercentage() {
        // The stream is always reported as fully buffered.
        return 100;
    }

    @Override public boolean canPause() {
        return true;
    }

    @Override public boolean canSeekBackward() {
        return true;
    }

    @Override public boolean canSeekForward() {
        return true;
    }

    @Override public int getAudioSessionId() {
        return 0;
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller is bound to this activity and anchored to the root layout only once the
        // player is prepared. Enabling and showing it are posted to the handler, so they run after
        // this callback returns.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.activity_edit_sound));
        handler.post(new Runnable() {
            @Override public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });
    }

    public Dialog onCreateDialogSingleChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditSound.this);
        builder.setTitle("Etes vous sur de vouloir écraser l'enregistrement précédent ?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The previous take's file is deleted before recordSound creates a new
                        // one. Cancel keeps the old take and its file.
                        soundFile.delete();
                        recordSound();
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        return builder.create();
    }

    private File createSoundFile() throws IOException {
        // Create an audio file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String soundFileName = "3GP_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/Melody");

        // If the folder can't be created, createTempFile throws IOException, and recordSound's
        // catch returns the screen to idle.
        if(!storageDir.exists())
            storageDir.mkdir();

        return File.createTempFile(
                soundFileName,  /* prefix */
                ".3g2",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * A recording under way is stopped, and the recorder and player are released if they exist.
     * RESULT_OK is returned only when a recording was made during this visit, and the last
     * recording's path is the one saved.
     */
    @Override public void onBackPressed() {
        // stop is called only while a take is running, because stopping an idle recorder throws.
        if (isRecording)
            mediaRecorder.stop();
        if (mediaRecorder != null)
            mediaRecorder.release();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaController.hidePlayer();
            mediaController = null;
        }

        // Setting the path again here, and not only in stopRecording, keeps a take that was still
        // running when back was pressed.
        if (soundFile != null) {
            sound.setPath(soundFile.getPath());
            sound.save();
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        else
            setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
