/*
 * Lets the user write or edit one article (title, chapo, rich-text body, GEO and THEME categories,
 * and attached images, sounds and videos) and then start sending it. onCreate loads the Article by
 * id, fills the fields and tag views, and wires up category search, the formatting toolbar and the
 * media list. Media come from external pick or capture screens; onActivityResult saves each one
 * and opens Pop with request code 42, and that code's return rebuilds the list through loadMedia.
 * Sending runs checkBeforeSend, saveArticle, BeforeSendingActivity and then article.sendToBO,
 * while enableLoading locks the form until a result method unlocks it.
 */
package com.elritec.melody;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.wasabeef.richeditor.RichEditor;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EditActivity extends AppCompatActivity {

    /**
     * Request codes given to startActivityForResult so onActivityResult can tell which picker or
     * capture screen is returning. The Pop screen and the sound recorder use the separate literal
     * 42 instead.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_IMAGE_GALLERY = 1;
    private static final int REQUEST_SOUND_GALLERY = 3;
    private static final int REQUEST_SOUND_CAPTURE = 4;
    private static final int REQUEST_VIDEO_GALLERY = 5;
    private static final int REQUEST_VIDEO_CAPTURE = 6;

    /**
     * Result code for BeforeSendingActivity, whose returned "canalId" and "urgence" extras are
     * passed on to the actual send.
     */
    private static final int REQUEST_SEND_ARTICLE = 7;
    private Globals globals = Globals.getInstance();
    /**
     * Set to true by onRestoreInstanceState and read in onCreate to decide whether the body HTML
     * is loaded from the article.
     */
    private boolean screenRotate = false;
    public ImageView greyScreen;
    private RichEditor mEditor;
    /**
     * Image being attached. onActivityResult sets it, and addImageToArticle reads it from this
     * field rather than from a parameter.
     */
    private Image image;
    private EditText etTitle, etChapo;
    private RelativeLayout listLayout;
    /**
     * Target file for a camera capture. It is kept in a field, and in the saved instance state,
     * because the capture result arrives later, possibly in a recreated activity.
     */
    private File photoFile;
    private Uri photoURI;
    private Article article;
    private Intent intent_main;
    private SearchView svCategories;
    private SearchView svCatThematiques;
    /**
     * The send menu item. It is only assigned in onCreateOptionsMenu, so enableLoading,
     * disableLoading, showMessage and sendingFailed rely on the menu already existing.
     */
    private MenuItem bSend;
    /**
     * Last text typed in each category search box, kept so onSaveInstanceState can store it and
     * onRestoreInstanceState can put it back.
     */
    private String savedQueryGeo;
    private String savedQueryTheme;
    /**
     * Ids of the media views the last loadMedia call added to listLayout, so the next call removes
     * exactly those views. It is null before the first call.
     */
    private ArrayList<Integer> savedId = null;
    private HorizontalScrollView toolbar;
    private RelativeLayout contentView;
    private ProgressBar progressBar;
    private TextView progressText;
    private RelativeLayout progressBarLayout;
    private TagView tagViewGeo;
    private TagView tagViewThem;


    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database.getInstance().setContext(this);
        Globals.getInstance().setContext(this);
        setContentView(R.layout.activity_edit);
        // LE SOFTINPUT DE LA VUE ARTICLE
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Intent reused by back and up navigation; its "return" extra is always 1 when
        // MainActivity is opened from here.
        intent_main = new Intent(this, MainActivity.class);
        intent_main.putExtra("return", 1);

        // An id of 0 is the case the rest of this class treats as an article not yet saved. A
        // saved bundle's id overrides the intent's, so a recreated activity reopens the row it had
        // saved, even one first created during the previous instance.
        int articleId = getIntent().getIntExtra("id", 0);
        if (savedInstanceState != null) articleId = savedInstanceState.getInt("id");
        article = new Article(articleId, this);
        mEditor = findViewById(R.id.editor);
        etTitle = findViewById(R.id.etTitle);
        listLayout = findViewById(R.id.RelativeLayout);
        svCategories = findViewById(R.id.svCategories);
        svCatThematiques = findViewById(R.id.svCatThematiques);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        toolbar = findViewById(R.id.toolbar);
        contentView = findViewById(R.id.contentview);
        etChapo = findViewById(R.id.chapo);
        greyScreen = findViewById(R.id.greyScreen);
        tagViewGeo = findViewById(R.id.tag_group);
        tagViewThem = findViewById(R.id.tag_group2);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Clearing the title leaves the action bar with only the up arrow and the menu.
        setTitle(null);

        //////////////////////// Recherche ////////////////////////////////

        svCatThematiques.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("On passe par", " on queryTextchange de svCategories avec new Text" + newText);
                // The text is stored on every change, even a short one, so that partial input
                // survives recreation.
                savedQueryTheme = newText;

                // Lookups start at three characters. For example, "Lyo" triggers a search, while
                // "Ly" leaves the previous suggestions adapter in place.
                if (newText.length() >= 3) {

                    // à partir de 3 caractères on cherche les catégories correspondantes
                    try {
                        // The article's current THEME categories are passed to the lookup together
                        // with the typed text and the plan name.
                        ArrayList<Category> categories = article.getCategories("THEME");
                        MatrixCursor matrixCursor = globals.xmlRequest(newText, "THEME", categories);
                        // CursorAdapter needs a column named "_id" in its cursor. The click
                        // handler below also reads "_id" as the category id and "nom" as its
                        // label. The false flag turns off auto-requery.
                        CursorAdapter cadapter = new CursorAdapter(getApplicationContext(), matrixCursor, false) {
                            @Override
                            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                                return new TextView(getApplicationContext());
                            }

                            @Override
                            public void bindView(View view, Context context, Cursor cursor) {
                                // Each suggestion is a plain TextView created in newView, so only
                                // the "nom" column is shown, in black at size 20.
                                TextView tv = (TextView) view;
                                int nameIndex = cursor.getColumnIndex("nom");
                                tv.setText(cursor.getString(nameIndex));
                                tv.setTextSize(20);
                                tv.setTextColor(Color.parseColor("#000000"));
                            }
                        };
                        svCatThematiques.setSuggestionsAdapter(cadapter);
                        svCatThematiques.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                            @Override
                            public boolean onSuggestionSelect(int position) {
                                return false;
                            }

                            @Override
                            public boolean onSuggestionClick(int position) {
                                // The adapter's item at the clicked position is the cursor moved
                                // to that row, so the id and name belong to the chosen suggestion.
                                MatrixCursor mc = (MatrixCursor) svCatThematiques.getSuggestionsAdapter().getItem(position);
                                int idIndex = mc.getColumnIndex("_id");
                                int nameIndex = mc.getColumnIndex("nom");
                                // The category is added to the article first. The box is then
                                // cleared without submitting so a new search can start.
                                article.addCategory(mc.getString(idIndex), mc.getString(nameIndex), "THEME");
                                svCatThematiques.setQuery("", false);
                                Toast toast = Toast.makeText(getApplicationContext(), matrixCursor.getString(0), Toast.LENGTH_SHORT);
                                toast.show();

                                // The tag id must equal the category id, because the long-press
                                // handler deletes the category through tag.id.
                                Tag mytag = new Tag(mc.getString(nameIndex));
                                mytag.id = mc.getInt(idIndex);
                                mytag.layoutColor = Color.parseColor("#0F87AA");
                                tagViewThem.addTag(mytag);
                                // The long-press listeners are set again after each tag is added,
                                // so the new tag can be removed the same way.
                                setTagViewListener();
                                // Returning false leaves SearchView's own suggestion-click
                                // handling in place.
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in the lookup or the adapter setup is only printed, and the
                        // box keeps whatever suggestions it had.
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });


        //////////////////////// Recherche ////////////////////////////////

        svCategories.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("On passe par", " on queryTextchange de svCategories avec new Text" + newText);
                // Same flow as the THEME box above, applied to the GEO plan and to tagViewGeo.
                savedQueryGeo = newText;

                if (newText.length() >= 3) {

                    // à partir de 3 caractères on cherche les catégories correspondantes
                    try {
                        // Existing GEO categories go to the lookup, mirroring the THEME search.
                        ArrayList<Category> categories = article.getCategories("GEO");
                        MatrixCursor matrixCursor = globals.xmlRequest(newText, "GEO", categories);
                        CursorAdapter cadapter = new CursorAdapter(getApplicationContext(), matrixCursor, false) {
                            @Override
                            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                                return new TextView(getApplicationContext());
                            }

                            @Override
                            public void bindView(View view, Context context, Cursor cursor) {
                                TextView tv = (TextView) view;
                                int nameIndex = cursor.getColumnIndex("nom");
                                tv.setText(cursor.getString(nameIndex));
                                tv.setTextSize(20);
                                tv.setTextColor(Color.parseColor("#000000"));
                            }
                        };
                        svCategories.setSuggestionsAdapter(cadapter);
                        svCategories.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                            @Override
                            public boolean onSuggestionSelect(int position) {
                                return false;
                            }

                            @Override
                            public boolean onSuggestionClick(int position) {
                                // The chosen row's "_id" and "nom" become both the article
                                // category and the tag, so long-press deletion later finds the
                                // same id.
                                MatrixCursor mc = (MatrixCursor) svCategories.getSuggestionsAdapter().getItem(position);
                                int idIndex = mc.getColumnIndex("_id");
                                int nameIndex = mc.getColumnIndex("nom");
                                article.addCategory(mc.getString(idIndex), mc.getString(nameIndex), "GEO");
                                svCategories.setQuery("", false);
                                Toast toast = Toast.makeText(getApplicationContext(), matrixCursor.getString(0), Toast.LENGTH_SHORT);
                                toast.show();

                                Tag mytag = new Tag(mc.getString(nameIndex));
                                mytag.id = mc.getInt(idIndex);
                                mytag.layoutColor = Color.parseColor("#0F87AA");
                                tagViewGeo.addTag(mytag);
                                setTagViewListener();
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        svCatThematiques.setQuery(savedQueryTheme, false);
        svCategories.setQuery(savedQueryGeo, false);

        //////////////////////// Recherche ////////////////////////////////

        if (articleId != 0) {
            // afficher les catégories de l'article
            ArrayList<Category> categoriesGeo = article.getCategories("GEO");
            // Only an existing article (id not 0) has stored categories to show. Each one becomes
            // a tag carrying the category id, so long-press deletion works on tags loaded here
            // too.
            for (Category category : categoriesGeo) {
                Tag myTag = new Tag(category.getName());
                myTag.id = category.getId();
                myTag.layoutColor = Color.parseColor("#0F87AA");
                tagViewGeo.addTag(myTag);
            }

            ArrayList<Category> categoriesThem = article.getCategories("THEME");
            for (Category category : categoriesThem) {
                Tag myTag = new Tag(category.getName());
                myTag.id = category.getId();
                myTag.layoutColor = Color.parseColor("#0F87AA");
                tagViewThem.addTag(myTag);
            }
        }

        // Registers deletion for the tags built above. The search handlers register it again after
        // each tag they add.
        setTagViewListener();

        // loadMedia anchors the first media view below tag_group2, so the tag views must already
        // be laid out in the list.
        loadMedia();
        etTitle.setText(article.getTitle());
        etChapo.setText(article.getChapo());
        // onRestoreInstanceState runs after onCreate and sets the editor HTML again from the
        // bundle. On recreation, the restored text therefore replaces whatever is loaded here.
        if (!screenRotate) {
            mEditor.setHtml(article.getContent());
        }


        // The touch listener can only show the formatting toolbar; hiding it is left to the layout
        // listener below.
        mEditor.setOnTouchListener(editorOnTouchListener);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass of the content view, which includes the
                        // keyboard opening or closing.
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView()
                                .getHeight();

                        // r.bottom is the position above soft keypad or device
                        // button.
                        // if keypad is shown, the r.bottom is smaller than that
                        // before.
                        int keypadHeight = screenHeight - r.bottom;

                        // Example: with a root height of 2000 and a visible bottom of 1200, the
                        // keypad is 800, above the 300 threshold, so the toolbar shows if the
                        // editor has focus. A bottom of 1900 left by a navigation bar gives 100
                        // and hides it. The toolbar stays hidden while the keyboard serves the
                        // title or chapo field.
                        if ((keypadHeight > screenHeight * 0.15) && mEditor.isFocused()) {
                            // keyboard is opened
                            toolbar.setVisibility(View.VISIBLE);

                        } else {
                            // keyboard is closed
                            toolbar.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        //////////////////////////////////////////////////////////////////////
        /////////////////////onClickListeners des boutons du toolbar ///////////////////////////////
        //////////////////////////////////////////////////////////////////////
        // Bouton gras
        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });
        // bouton italique
        findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////Listener des tags pour les supprimer ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void setTagViewListener() {

        // A long press removes the category from the article by tag id and then removes the tag at
        // that position from its view. Article and view stay in step only while each tag's id
        // matches its category id.
        tagViewThem.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(Tag tag, int position) {
                article.deleteCategory(tag.id);
                tagViewThem.remove(position);
            }
        });

        // appui long sur un tag geo : on le retire de la vue et de la liste des categories.
        tagViewGeo.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(Tag tag, int position) {
                article.deleteCategory(tag.id);
                tagViewGeo.remove(position);
            }
        });
    }

    /**
     * Rebuilds the media list. Views from the previous call are removed by id, then each of the
     * article's media gets a fresh view stacked below the one before. With two media, the first is
     * placed BELOW tag_group2 and the second BELOW the first's generated id. It is called again
     * each time a request-42 screen returns.
     */
    public void loadMedia() {
        if (savedId != null) {
            for (int i : savedId) {
                listLayout.removeView(listLayout.findViewById(i));
            }
        }
        ArrayList<Media> medias = article.getMedias();
        savedId = new ArrayList<>();
        int previousId = R.id.tag_group2;
        for (final Media media : medias) {
            final EditActivity activity = this;
            View view = media.getView(listLayout);
            // The generated id serves both as the BELOW anchor for the next view and as the handle
            // for removal on the next call.
            view.setId(View.generateViewId());
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.BELOW, previousId);
            previousId = view.getId();
            view.setLayoutParams(p);
            view.setClickable(true);
            // A tap opens the media's editor and a long press deletes it; both hand this activity
            // to the media object.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    media.editView(activity);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    media.deleteView(activity);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
            listLayout.addView(view, listLayout.getChildCount());
            // previousId now holds this view's own id, which is the one recorded for removal.
            savedId.add(previousId);
        }
    }

    /**
     * Saves only when the title, the body HTML or the chapo is non-empty, so an untouched new
     * article is not stored. super.onBackPressed is not called; the main screen is started on top
     * instead.
     */
    @Override
    public void onBackPressed() {
        //sauvegarde de l'article si on a rempli au moins une information pour l'article
        if (!etTitle.getText().toString().equals("") || !mEditor.getHtml().equals("") || !etChapo.getText().toString().equals("")) {
            saveArticle();
        }
        startActivity(intent_main);
    }

    /**
     * Copies the three text fields into the article before saving, so the stored row matches what
     * is on screen.
     */
    private void saveArticle() {
        article.setTitle(etTitle.getText().toString());
        article.setChapo(etChapo.getText().toString());
        article.setContent(mEditor.getHtml());
        article.save();
    }

    /**
     * Only RESULT_OK results do work in the first block. A cancelled picker or camera reaches only
     * the request-42 check below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // To prevent stopping of the app in case of cancel of the intent
        if (resultCode == RESULT_OK) {
            // pour tous les cas l'article sera sauvegardé
            if (article.getId() == 0) {
                // A new article is saved first so it has a real id to give the attached media as
                // their article id.
                article.save();
            }

            // Import a picture
            if (requestCode == REQUEST_IMAGE_GALLERY) {
                // On crée l'image
                image = new Image(getApplicationContext(), 0);
                Uri uri = data.getData();
                String path = getImageFilePath(uri);
                // The extension is everything after the last dot and is matched case-sensitively
                // against the authorized list. For example, "/pics/a.JPG" yields "JPG", which
                // passes only if that exact spelling is listed. A path with no dot yields the
                // whole path, since lastIndexOf returns -1 and substring starts at 0.
                String extension = path.substring(path.lastIndexOf(".") + 1);
                String[] extensionsAutorisees = Globals.getAuthorizedPhotoExtensions(this);

                if (Arrays.asList(extensionsAutorisees).contains(extension)) {
                    image.setPath(getImageFilePath(uri));
                    addImageToArticle();
                } else {
                    showMessage("Impossible d'ajouter l'image: format invalide");
                }

                // Take a picture
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // On crée l'image
                image = new Image(getApplicationContext(), 0);
                // The camera was given photoFile's URI as its output, so the image is read from
                // that file rather than from the result intent.
                image.setPath(photoFile.toURI().getPath());
                // Broadcasting a scan of the file adds the new photo to the device's media store.
                galleryAddPic(photoFile);
                addImageToArticle();

                // Import an audio
                // Record an audio
            } else if (requestCode == REQUEST_SOUND_GALLERY || requestCode == REQUEST_SOUND_CAPTURE) {
                // on crée le Sound avec son chemin d'accès
                Sound sound = new Sound(this, 0);
                // The sound is saved before Pop opens, so Pop receives its new id. Request 42 then
                // leads back to the reload at the end of this method.
                sound.setArticleId(article.getId());
                Uri uri = data.getData();
                sound.setPath(getSoundFilePath(uri));
                sound.save();

                // Pop up pour titre/credit
                Intent intent = new Intent(getApplicationContext(), Pop.class);
                intent.putExtra("id", sound.getId());
                startActivityForResult(intent, 42);

            } else if (requestCode == REQUEST_VIDEO_CAPTURE || requestCode == REQUEST_VIDEO_GALLERY) {
                // on crée la Video avec son chemin d'accès
                Video video = new Video(this, 0);
                // Videos follow the same save-then-Pop order as sounds, with the path taken from
                // the returned URI.
                video.setArticleId(article.getId());
                Uri uri = data.getData();
                video.setPath(getVideoFilePath(uri));
                video.save();

                // Pop up pour titre/credit
                Intent intent = new Intent(this, Pop.class);
                intent.putExtra("id", video.id);
                // The grey overlay covers the form while Pop is open and is hidden again in the
                // request-42 branch.
                greyScreen.setVisibility(View.VISIBLE);
                startActivityForResult(intent, 42);
            } else if (requestCode == REQUEST_SEND_ARTICLE) {
                // The defaults of 0 and false apply if BeforeSendingActivity left the extras out.
                int canalId = data.getIntExtra("canalId", 0);
                boolean urgence = data.getBooleanExtra("urgence", false);
                // The form stays locked until showMessage or sendingFailed calls disableLoading.
                enableLoading();
                article.sendToBO(canalId, urgence, this);
            }
        }
        // after child activity dies intance displays the parent
        if (requestCode == 42) {
            // This runs whatever the resultCode is, so the overlay is cleared and the media
            // reloaded even when Pop or the recorder was cancelled.
            greyScreen.setVisibility(View.INVISIBLE);
            loadMedia();
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////Save image in database ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public boolean addImageToArticle() {
        // Returns true only when the image was saved and Pop was started. Any exception is logged
        // and false is returned, with no screen opened.
        boolean added = false;
        try {
            image.setArticleId(article.getId());
            // The credit comes from the user profile file and is null when that file can't be
            // read.
            image.setCredit(getDefaultCredit());
            // save returns the new row id, which Pop receives to load this image.
            int id = image.save();
            Intent intent = new Intent(this, Pop.class);
            intent.putExtra("id", id);
            greyScreen.setVisibility(View.VISIBLE);
            startActivityForResult(intent, 42);
            added = true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
        }
        return added;
    }

    /**
     * Builds the credit as the first "prenom" element's text, a space, then the first "name"
     * element's text, from user.xml in the app's internal files directory. A missing file, a parse
     * error or a missing element all end in the catch block and yield null.
     */
    public String getDefaultCredit() {
        String credit;
        try {
            File inputFile = new File(getFilesDir(), "user.xml");

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            // normalize merges adjacent text nodes, so getTextContent returns each element's text
            // in one piece.
            doc.getDocumentElement().normalize();

            NodeList name = doc.getElementsByTagName("name");
            NodeList prenom = doc.getElementsByTagName("prenom");
            credit = prenom.item(0).getTextContent() + " " + name.item(0).getTextContent();
        } catch (Exception e) {
            e.printStackTrace();
            credit = null;
        }
        return credit;
    }


    ///check if all field are completed and internet is on before sending article ///////////////////////////////////////////////////////////////////////////////
    boolean checkBeforeSend() {
        // Collects one line per problem: a missing title, no GEO category, no THEME category. The
        // network check runs only when nothing else is missing. All problems are shown in one long
        // toast, and the method returns false.
        boolean valid = true;
        String error = "";
        if (etTitle.getText().toString().equals("")) {
            error += "Le Titre de l'article est manquant\n";
        }
        if (article.getCategories("GEO").size() == 0) error += "Catégorie obligatoire pour le plan de classement Géographique\n";
        if (article.getCategories("THEME").size() == 0) error += "Catégorie obligatoire pour le plan de classement Thématique\n";
        if (error.length() == 0 && !Globals.isOnline(this)) error += "Vous n'êtes pas connecté à internet. Veuillez vérifier votre connexion et rééessayer.\n";
        if (error.length() != 0) {
            // Drops the last character, which is the trailing newline of the last message.
            error = new StringBuilder(error).deleteCharAt(error.length() - 1).toString();
            Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
            toast.show();
            valid = false;
        }
        return valid;
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////Create file for the camera picture ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        // Returns null when write permission is missing or the folder can't be made; takePicture
        // then stops without opening the camera.
        if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Locale.US keeps the digits of the timestamp ASCII on any device locale. At
            // one-second resolution, two captures in the same second get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp;
            File storageDir = new File(Environment.getExternalStorageDirectory() + "/Melody");
            // mkdir creates only the last folder level, directly under the external storage root.
            if (storageDir.exists() || storageDir.mkdir()) {
                image = new File(
                        storageDir,      /* directory */
                        imageFileName + ".jpg"
                /* filename */
                );
                if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // createNewFile leaves an existing file of the same name in place.
                    image.createNewFile();
                }
                Log.i("L'image existe : ", String.valueOf(image.exists()));
            }
        }
        return image;
    }


    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE ACTION BAR BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // Kept so the loading and result methods can enable and disable sending.
        this.bSend = menu.findItem(R.id.action_send);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_send:
                // On failure, checkBeforeSend has already shown its toast, so nothing more
                // happens. On success, the article is saved before BeforeSendingActivity opens.
                if (checkBeforeSend()) {
                    saveArticle();
                    Intent intent = new Intent(getApplicationContext(), BeforeSendingActivity.class);
                    startActivityForResult(intent, REQUEST_SEND_ARTICLE);
                }

                return true;
            case android.R.id.home:
                //sauvegarde de l'article si on a rempli au moins une information pour l'article
                if (!etTitle.getText().toString().equals("") || !mEditor.getHtml().equals("") || !etChapo.getText().toString().equals("")) {
                    article.setTitle(etTitle.getText().toString());
                    article.setChapo(etChapo.getText().toString());
                    article.setContent(mEditor.getHtml());
                    article.save();
                }
                startActivity(intent_main);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE PICTURE POPUP BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public void showImagesPopup(View v) {
        // In this menu, bPictures opens the camera and btakePic opens the gallery. The video popup
        // uses the same menu with the same mapping.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.picture_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bPictures:
                        checkPermissionAndTakePicture();
                        break;
                    case R.id.btakePic:
                        checkPermissionAndAddPicture();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        popup.show();
    }


    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE PICTURE POPUP BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void checkPermissionAndTakePicture() {
        // Permissions are only checked here, never requested. If any of the three is missing, the
        // unauthorized message is shown.
        boolean permissionReadCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permissionWriteCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permissionCameraCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (permissionCameraCheck && permissionReadCheck && permissionWriteCheck) {
            takePicture();
        } else {
            Globals.displayUnauthorizedAction(this);
        }
    }

    private void takePicture() {
        // If no installed activity can handle the capture intent, the method does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The FileProvider content URI lets the camera app write into photoFile without
                // receiving a file path.
                photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                File file = new File(photoFile.toString());
                Log.i("file", String.valueOf(file.exists()));
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every activity that can handle the capture intent is granted read and write
                // access to the URI, since the one the user picks isn't known in advance.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT set, the full image is written to the file, which is why the
                // capture branch of onActivityResult reads photoFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                Log.i("file2", String.valueOf(file.exists()));
                Log.i("photoFile exists ?", String.valueOf(photoFile.exists()));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void checkPermissionAndAddPicture() {
        boolean permissionReadCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (permissionReadCheck) {
            addPicture();
        } else {
            Globals.displayUnauthorizedAction(this);

        }
    }

    private void addPicture() {
        // ACTION_PICK on the image store. onActivityResult turns the returned URI into a file path
        // and checks its extension.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_IMAGE_GALLERY);
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE VIDEO POPUP BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public void showVideoPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.picture_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btakePic:
                        checkPermissionAndAddVideo();
                        break;
                    case R.id.bPictures:
                        checkPermissionAndTakeVideo();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE VIDEOO POPUP BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void checkPermissionAndTakeVideo() {
        // Video capture checks only the storage read and write permissions.
        boolean permissionWriteCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permissionReadCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (permissionReadCheck && permissionWriteCheck) {
            takeVideo();
        } else {
            Globals.displayUnauthorizedAction(this);

        }
    }

    private void takeVideo() {
        // No output file is given, so the recorder's URI comes back as the result intent's data.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    private void checkPermissionAndAddVideo() {
        boolean permissionReadCheck = ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (permissionReadCheck) {
            addVideo();
        } else {
            Globals.displayUnauthorizedAction(this);
        }
    }

    private void addVideo() {
        // Picked videos return under REQUEST_VIDEO_GALLERY, in the same branch as captured ones.
        Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoPickerIntent.setType("video/*");
        startActivityForResult(videoPickerIntent, REQUEST_VIDEO_GALLERY);
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////CREATE AND HANDLE SOUNDS POPUP BUTTON ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void showSoundPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.sound_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bDictaphone: {
                        // The recorder receives the article id, so a new article is saved first.
                        // Request 42 makes its return reload the media list.
                        if (article.getId() == 0) {
                            article.save();
                        }
                        Intent intent = new Intent(getApplicationContext(), EditSound.class);
                        intent.putExtra("articleId", article.getId());
                        startActivityForResult(intent, 42);
                        break;
                    }
                    case R.id.btakeSound: {
                        // The picked audio URI returns under REQUEST_SOUND_GALLERY and goes
                        // through getSoundFilePath.
                        Intent intent_pick = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent_pick, REQUEST_SOUND_GALLERY);
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }


    //////////////////////////////////////////////////////////////////////
    /////////////////////Save and restore instance state ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The text fields and the body are stored for onRestoreInstanceState. The id makes the
        // next onCreate load the same article.
        savedInstanceState.putString("title", etTitle.getText().toString());
        savedInstanceState.putString("chapo", etChapo.getText().toString());
        savedInstanceState.putInt("id", article.getId());
        savedInstanceState.putString("content", mEditor.getHtml());
        savedInstanceState.putString("savedQueryGeo", savedQueryGeo);
        savedInstanceState.putString("savedQueryTheme", savedQueryTheme);
        // The path is stored because the activity may be recreated while the camera is open, and
        // the capture result then needs photoFile.
        if (photoFile != null) {
            savedInstanceState.putString("photoFileName", photoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values replace what onCreate loaded from the article.
        if (savedInstanceState != null) {
            etTitle.setText(savedInstanceState.getString("title"));
            etChapo.setText(savedInstanceState.getString("chapo"));
            mEditor.setHtml(savedInstanceState.getString("content"));
            savedQueryGeo = savedInstanceState.getString("savedQueryGeo");
            svCategories.setQuery(savedQueryGeo, false);
            savedQueryTheme = savedInstanceState.getString("savedQueryTheme");
            svCatThematiques.setQuery(savedQueryTheme, false);
            screenRotate = true;
            String photoFileName = savedInstanceState.getString("photoFileName");
            if (photoFileName != null) {
                photoFile = new File(photoFileName);
                // The URI is rebuilt with the same authority takePicture uses, so it points at the
                // same shared file.
                photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                Log.i("photoFile", String.valueOf(photoFile.exists()));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////GESTION IMAGE POPUP ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void galleryAddPic(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private String getImageFilePath(Uri uri) {
        // Returns "" for a null URI or an empty query result. Content URIs are resolved through
        // the media store's DATA column; any other scheme uses the URI's own path.
        String filePath = "";
        Log.d("", "URI = " + uri);
        if (uri != null) {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    // The count check keeps an empty cursor from being read, and the cursor is
                    // closed on both paths.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }
        }
        Log.d("", "Chosen path = " + filePath);
        return filePath;
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////GESTION SOUND POPUP ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private String getSoundFilePath(Uri uri) {
        // Same resolution as getImageFilePath, using the audio DATA column.
        String filePath = "";
        Log.d("", "URI = " + uri);
        if (uri != null) {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////GESTION VIDEO POPUP ///////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private String getVideoFilePath(Uri uri) {
        // Same resolution as getImageFilePath, using the video DATA column.
        String filePath = "";
        Log.d("", "URI = " + uri);
        if (uri != null) {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Video.VideoColumns.DATA}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }


    public void showMessage(String msg) {
        // Unlocks the form before showing the text. Because it also reports the bad image format,
        // it assumes bSend is already set.
        disableLoading();
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
        bSend.setEnabled(true);
    }

    public void sendingFailed(String error) {
        // Unlocks the form and shows the error with a fixed prefix, leaving the article open for
        // another try.
        disableLoading();
        Toast toast = Toast.makeText(getApplicationContext(), "Echec de l'envoi: " + error, Toast.LENGTH_LONG);
        toast.show();
        bSend.setEnabled(true);

    }


    public void sendingSuccess() {
        // Does not unlock the form; the main screen is opened on top with return set to 1.
        Toast toast = Toast.makeText(this,"Article envoyé", Toast.LENGTH_SHORT);
        toast.show();
        // This local intent shadows the intent_main field.
        Intent intent_main = new Intent(this, MainActivity.class);
        intent_main.putExtra("return", 1);

        startActivity(intent_main);
    }

    public void setSendingProgress(final int progress) {
        // runOnUiThread lets the sender call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sending fills the upper half of the percentage text: 0 shows 50%, 60 shows 80%
                // and 100 shows 100%, while the bar itself gets the raw value.
                int realprogress = (progress / 2 + 50) % 101;
                progressBar.setProgress(progress);
                progressText.setText(realprogress + "%");
            }
        });
    }

    public void setCompressingProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compression fills the lower half: 60 shows 30% and 100 shows 50%. Secondary
                // progress and text change only while the primary progress differs from the given
                // value.
                int realprogress = (progress / 2) % 101;
                if (progressBar.getProgress() != progress) {
                    progressBar.setSecondaryProgress(progress);
                    progressText.setText(realprogress + "%");
                }
            }
        });
    }

    private void enableLoading() {
        // Locks the form for sending. It shows the overlay and progress views, disables inputs and
        // media buttons, hides the action bar and the keyboard, and scrolls to the top before
        // freezing scrolling.
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        greyScreen.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        bSend.setEnabled(false);
        etTitle.setEnabled(false);
        etChapo.setEnabled(false);
        svCategories.setEnabled(false);
        svCatThematiques.setEnabled(false);
        mEditor.setFocusable(false);
        getSupportActionBar().hide();
        SpecialScrollView ssv = findViewById(R.id.ScrollView);
        ssv.setScrollingEnabled(false);
        ssv.scrollTo(0,0);
        Button photoButton = findViewById(R.id.button);
        photoButton.setEnabled(false);
        Button soundButton = findViewById(R.id.button2);
        soundButton.setEnabled(false);
        Button videoButton = findViewById(R.id.button3);
        videoButton.setEnabled(false);
        hideKeyboard();
    }

    private void disableLoading() {
        // Reverses enableLoading, except that the scroll position and the keyboard are left as
        // they are.
        progressBarLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        greyScreen.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        bSend.setEnabled(true);
        etTitle.setEnabled(true);
        etChapo.setEnabled(true);
        svCategories.setEnabled(true);
        svCatThematiques.setEnabled(true);
        mEditor.setFocusable(true);
        getSupportActionBar().show();
        SpecialScrollView ssv = findViewById(R.id.ScrollView);
        ssv.setScrollingEnabled(true);
        Button photoButton = findViewById(R.id.button);
        photoButton.setEnabled(true);
        Button soundButton = findViewById(R.id.button2);
        soundButton.setEnabled(true);
        Button videoButton = findViewById(R.id.button3);
        videoButton.setEnabled(true);
    }

    /**
     * Created with the instance, before onCreate attaches it to the editor. It uses the same 15%
     * keypad rule as the layout listener but only ever shows the toolbar.
     */
    private View.OnTouchListener editorOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView()
                    .getHeight();

            // r.bottom is the position above soft keypad or device
            // button.
            // if keypad is shown, the r.bottom is smaller than that
            // before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
                toolbar.setVisibility(View.VISIBLE);
            }
            // Returning false lets the editor still handle the touch itself.
            return false;
        }
    };

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
