/*
 * A small dialog-sized activity for editing the title of one media item, whose id comes in the
 * "id" extra. It first loads the item as a plain Media to read its stored type, then reloads it as
 * the matching subclass so the prompt and save() behaviour fit that type. Saving writes the typed
 * title and closes, and cancelling only closes. Every way out goes through finish(), which reports
 * RESULT_OK and hides the keyboard.
 */
package com.elritec.melody;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 *Activity to put a title to image, sound or video
 */
public class Pop extends AppCompatActivity {
    Media media;
    int id;
    Context context;
    EditText etLegend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        context = getApplicationContext();
        id = getIntent().getIntExtra("id", 0);
        // This plain Media is used only to read the type. A type other than the three listed keeps
        // this object and the activity's default title.
        media = new Media(context, id);
        switch (media.getType()) {
            case "image" :
                media = new Image(context, id);
                setTitle("Ajouter une l\u00e9gende ?");
                break;
            case "sound" :
                media = new Sound(context, id);
                setTitle("Ajouter un titre ?");
                break;
            case "video" :
                setTitle("Ajouter un titre ?");
                media = new Video(context, id);
                break;
            default:
                break;
        }
        // The window takes 80% of the screen width and 40% of its height, for example 864 × 768
        // pixels on a 1080 × 1920 screen.
        getWindow().setLayout((int) (width * .8), (int) (height * .4));
        etLegend = findViewById(R.id.etLegend);
        etLegend.setText(media.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        return true;
    }

    //Test pour savoir qu'elle action est déclenchée et faire le travail qui en découle
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_save:
                media.setTitle(etLegend.getText().toString());
                media.save();
                // onBackPressed finishes the activity, which runs the finish() override below.
                onBackPressed();
                result = true;
                break;
            case R.id.action_cancel:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void finish() {
        // Save and cancel both end here, so the caller gets RESULT_OK in either case and cannot
        // tell them apart by the result code.
        setResult(RESULT_OK);
        closeKeyboard();
        super.finish();
    }

    @Override
    protected void onPause(){
        // Hiding the keyboard here also covers the activity being left without finish().
        closeKeyboard();
        super.onPause();
    }

    private void closeKeyboard() {
        // The keyboard is hidden through the window token of the focused view. If no view has
        // focus, nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
