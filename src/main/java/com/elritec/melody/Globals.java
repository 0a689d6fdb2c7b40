package com.elritec.melody;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import com.elritec.melody.toolbox.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One shared instance for the back office's thesaurus look-ups, and the app settings and user
 * values that several screens read.
 */
class Globals {
    private static Globals ourInstance = new Globals();

    static Globals getInstance() {
        return ourInstance;
    }

    private Context context;

    private Globals() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Asks the back office for the categories of the thesaurus whose name holds search. The request
     * runs on its own thread, as Android forbids network on the main one, and is waited for. The
     * cursor has the columns "_id" and "nom"; the categories already chosen are left out.
     */
    MatrixCursor xmlRequest(final String search, final String thesaurus, ArrayList<Category> alreadyChosen) throws InterruptedException {
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "nom"});
        final ArrayList<Integer> chosenIds = new ArrayList<>();
        for (Category category : alreadyChosen) {
            chosenIds.add(category.getId());
        }
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("thesaurus", thesaurus);
                params.put("presstitle", config.PRESSTITLE_CODE);
                params.put("search", search);
                new SyncHttpClient().get(LoginActivity.BO_URL + "webservice/APPLIMOBILE/categories", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                    .parse(new ByteArrayInputStream(responseBody));
                            NodeList categories = doc.getElementsByTagName("category");
                            for (int i = 0; i < categories.getLength(); i++) {
                                Element category = (Element) categories.item(i);
                                int id = Integer.parseInt(category.getElementsByTagName("id").item(0).getTextContent().trim());
                                if (!chosenIds.contains(id)) {
                                    matrixCursor.addRow(new Object[]{id, category.getElementsByTagName("nom").item(0).getTextContent()});
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                    }
                });
            }
        });
        request.start();
        request.join();
        return matrixCursor;
    }

    /**
     * The largest zip, in MB, that may be sent to the back office.
     */
    static double getFinalFileMaxUploadSize(Context context) {
        return Double.parseDouble(context.getString(R.string.final_file_max_upload_size));
    }

    /**
     * The user's canals from user.xml in the files directory, each as {id, name, icon URL}. None
     * when the file is missing or unreadable.
     */
    static String[][] getCanals(Context context) {
        String[][] canals = new String[0][];
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(context.getFilesDir(), "user.xml"));
            NodeList nodes = doc.getElementsByTagName("canal");
            canals = new String[nodes.getLength()][];
            for (int i = 0; i < nodes.getLength(); i++) {
                Element canal = (Element) nodes.item(i);
                canals[i] = new String[]{canal.getAttribute("id"), canal.getAttribute("name"), canal.getAttribute("icon")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canals;
    }

    /**
     * The part of the URL after its last slash: "http://host/icons/web.png" gives "web.png".
     */
    static String getLastBitFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static void displayUnauthorizedAction(Context context) {
        Toast.makeText(context, "Action non autorisée: permission refusée", Toast.LENGTH_LONG).show();
    }

    static String[] getAuthorizedPhotoExtensions(Context context) {
        return context.getResources().getStringArray(R.array.authorized_photo_extensions);
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
