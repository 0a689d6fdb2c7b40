/*
 * Plays the video named by the "id" extra once read access to external storage is granted, and
 * asks for that access when it is missing. A granted request starts playback; a denied or
 * interrupted request closes the screen. The menu sends the id to Pop to edit the title and
 * reloads the Video when Pop returns OK; the home arrow acts as back.
 */
package com.elritec.melody;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

public class EditVideo extends AppCompatActivity {
    /**
     * Request code used only to match the permission answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_VIDEO_PERMISSION = 2;
    private Video video;
    private VideoView videoView;
    private static final int REQUEST_EDIT_TITLE = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.videoView);

        Intent intent = getIntent();
        int videoId = intent.getIntExtra("id", 0);
        // A missing extra yields id 0, which is passed unchanged to the Video constructor.
        video = new Video(getApplicationContext(), videoId);

        checkPermissionAndStartVideo();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_video_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_title:
                Intent intent = new Intent(getApplicationContext(), Pop.class);
                intent.putExtra("id", video.getId());
                startActivityForResult(intent, REQUEST_EDIT_TITLE);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilding the Video from its id lets later reads see the title edited in Pop.
        if (requestCode == REQUEST_EDIT_TITLE && resultCode == RESULT_OK)
            video = new Video(this, video.getId());
    }

    private void checkPermissionAndStartVideo() {
        int permissionReadCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Missing permissions are collected in a list, so one request asks for all of them. With
        // the single check below, the list holds zero or one entry.
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        if (permissionReadCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsToRequest.size() == 0)
            startVideo();
        else
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    REQUEST_VIDEO_PERMISSION);
    }

    private void startVideo() {
        MediaController mediaController = new MediaController(this);

        videoView.setVideoPath(video.getPath());
        // setVideoPath starts preparing the file, and start asks VideoView to play once it is
        // ready; the controller is attached afterwards for pause and seek.
        videoView.start();
        videoView.setMediaController(mediaController);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        boolean permissionsGranted = true;

        switch (requestCode) {
            case REQUEST_VIDEO_PERMISSION:
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Every entry must be granted: a single denial makes the flag false, and
                        // it stays false for the rest of the loop.
                        permissionsGranted = permissionsGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
                else
                    permissionsGranted = false;

                if (permissionsGranted)
                    startVideo();
                else
                    finish();
                break;
            default:
                // Answers with any other request code are ignored.
                break;
        }
    }
}
