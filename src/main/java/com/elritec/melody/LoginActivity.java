/*
 * Logs the user in against the back office and prepares the files that later screens read. The
 * button calls login, which reads both fields and, on a background thread, posts them with a
 * synchronous HTTP client. On success the answer is written to user.xml, Globals.getCanals reads
 * that file back, and each canal's icon is fetched and saved in turn; only then is MainActivity
 * started on the UI thread and this screen finished. On failure the message comes from the
 * answer's error element, or a fixed text, and is shown as a toast while the screen stays open.
 */
package com.elritec.melody;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The start: sends login and password to the back office, keeps its answer as user.xml in the
 * files directory with the icons of the user's canals, then opens the article list.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Address of the back office, which every request of the app starts with.
     */
    static String BO_URL = "http://localhost:8080/";

    private EditText etLogin, etPassword;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etLogin = findViewById(R.id.etLogin);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Uses SyncHttpClient off the main thread, so the login and the icons are fetched in turn.
     */
    private void login() {
        // The fields are read here on the main thread, before the work moves off it, because views
        // should only be touched from the UI thread.
        final RequestParams params = new RequestParams();
        params.put("login", etLogin.getText().toString());
        params.put("password", etPassword.getText().toString());
        // SyncHttpClient blocks the thread that calls it, so the whole exchange runs in
        // AsyncTask's background executor and not on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The same client serves the icon requests inside the success callback; because
                // each call blocks, the icons are fetched one after the other.
                final SyncHttpClient client = new SyncHttpClient();
                client.post(BO_URL + "webservice/APPLIMOBILE/login", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // This must come before getCanals, which parses user.xml from the files
                        // directory; in the other order the canals of an earlier login, or none,
                        // would be read.
                        saveFile("user.xml", responseBody);
                        // getCanals returns an empty array when user.xml is missing or unreadable,
                        // so the loop then does nothing and the list still opens.
                        for (final String[] canal : Globals.getCanals(LoginActivity.this)) {
                            client.get(canal[2], new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] icon) {
                                    // canal[2] is the icon URL, and the file is named after its
                                    // last segment, so ".../icons/web.png" is saved as web.png.
                                    saveFile(Globals.getLastBitFromUrl(canal[2]), icon);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failed icon is only logged; the login still goes on to the
                                    // list.
                                    error.printStackTrace();
                                }
                            });
                        }
                        // Callbacks run on the background thread, so the activity switch is posted
                        // to the UI thread; it runs after every icon request has returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        String errorMsg = "Connexion au back office impossible";
                        try {
                            // Any exception here keeps the default text, for example a null body
                            // when no server answers or an answer with no error element.
                            errorMsg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                    .parse(new ByteArrayInputStream(responseBody))
                                    .getElementsByTagName("error").item(0).getTextContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The message is copied into a final local so that the inner Runnable can
                        // use it.
                        final String message = errorMsg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
    }

    private void saveFile(String name, byte[] data) {
        // The stream is closed by try-with-resources and any existing file of that name is
        // overwritten; an IOException is only logged, so the caller goes on.
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
