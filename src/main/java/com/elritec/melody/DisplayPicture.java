/*
 * Shows one stored image, chosen by the "imageId" intent extra, with its credit in an editable
 * field. The menu either opens Pop with the id to edit the legend, or reveals the credit field and
 * its OK button; OK hides them again. Leaving by back or by the home arrow copies the field's text
 * into the credit and saves the image, so a credit that was typed but never confirmed is still
 * kept.
 */
package com.elritec.melody;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class DisplayPicture extends AppCompatActivity implements View.OnClickListener {
    ImageView picDisplay;
    Image image;
    EditText editCredit;
    Button bOKcredit;
    /**
     * Request code that tells onActivityResult the result comes from the legend edit in Pop.
     */
    private static int REQUEST_EDIT_LEGEND = 1;
    int imageId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_picture);
        setTitle(null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra yields 0, which is passed unchanged to the Image constructor.
        imageId = intent.getIntExtra("imageId",0);

        bOKcredit = findViewById(R.id.bOKcredit);
        image = new Image(this,imageId);

        picDisplay = findViewById(R.id.picDisplay);
        editCredit = findViewById(R.id.editCredit);
        editCredit.setText(image.getCredit());
        picDisplay.setImageBitmap(image.getBitmap());

        bOKcredit.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bOKcredit:
                // OK only hides the field and button. The credit text is written back later, in
                // onBackPressed.
                editCredit.setVisibility(View.INVISIBLE);
                bOKcredit.setVisibility(View.INVISIBLE);

                break;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.displaypicture_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_legend:
                Intent intent = new Intent(getApplicationContext(), Pop.class);
                intent.putExtra("id", imageId);
                startActivityForResult(intent, REQUEST_EDIT_LEGEND);
                break;
            case R.id.action_credit:
                editCredit.setVisibility(View.VISIBLE);
                bOKcredit.setVisibility(View.VISIBLE);
                break;
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so the credit is saved on both ways
                // out.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override public void onBackPressed() {
        // The credit is saved before super.onBackPressed finishes the activity.
        image.setCredit(editCredit.getText().toString());
        image.save();
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful legend edit, the Image is rebuilt from its id. Later reads and the
        // save in onBackPressed then use the reloaded object instead of the one built in onCreate.
        if(requestCode == REQUEST_EDIT_LEGEND && resultCode == Activity.RESULT_OK)
            image = new Image(this, image.getId());
    }

}
