/*
 * Holds one locally stored article: it loads and saves the title, abstract and body in the article
 * table, and it reads the media and category rows linked to the article by articleId. Sending runs
 * in a fixed order. sendToBO stores the channel and urgency, then works on a background thread:
 * compressArticle writes article.xml from toXmlFile and zips it with the media files, the zip size
 * is checked, and the zip is posted. Results reach the EditActivity through the handler. On
 * success the article is archived, then deleted together with its media, categories and zip.
 */
package com.elritec.melody;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Article {
  /**
   * These are the what codes of the messages posted to handler; an error message carries its text
   * under the "error" key.
   */
  private static final int SENDING_SUCCESS       = 10;
  private static final int SENDING_ERROR         = 11;
  /**
   * This is the row id in the article table; 0 marks an article with no row yet, and save() fills
   * it in on the first insert.
   */
  private        Integer id;
  private        String  chapo, title, content;
  /**
   * The context is used to find the private media directory, user.xml and the content resolver.
   */
  private        Context context;
  /**
   * Only sendToBO(int, boolean, ...) sets this, and toXmlFile reads it, writing canalId only when
   * it is above 0.
   */
  private        int     canalId;
  private        boolean urgence;

  /**
   * These are the columns that both the id constructor and getAllArticles read back.
   */
  private static String[] ARTICLE_COLUMNS = new String[]{"id", "title", "chapo", "content"};

  /**
   * Only getAllArticles uses this constructor, filling the fields straight from its cursor.
   */
  private Article() {
  }

  @NonNull
  public Integer getId() {
    // A null id, never set, reads as 0, the same as an unsaved article.
    return this.id != null ? this.id : 0;
  }

  @NonNull
  public String getTitle() {
    return this.title != null ? this.title : "";
  }

  public void setTitle(String t) {
    this.title = t;
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String t) {
    this.content = t;
  }

  String getChapo() {
    return this.chapo;
  }

  void setChapo(String chapo) {
    this.chapo = chapo;
  }

  @Override public String toString() {
    return this.title;
  }

  /**
   * An id of 0 skips the query and leaves every text field null; an id with no matching row leaves
   * them null as well.
   */
  Article(int id, Context c) {
    this.id = id;
    this.context = c;
    if (this.id != 0) {
      String[] params = new String[1];
      params[0] = String.valueOf(this.id);
      Cursor cursor = Database.getInstance().db.query(
          "article",
          ARTICLE_COLUMNS,
          "id = ?",
          params, null,
          null,
          null, null
      );
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          int index = cursor.getColumnIndex("title");
          this.title = cursor.getString(index);
  
          index = cursor.getColumnIndex("chapo");
          this.chapo = cursor.getString(index);
  
          index = cursor.getColumnIndex("content");
          this.content = cursor.getString(index);
        }
        cursor.close();
      }
    }
  }

  /**
   * The handler is bound to the looper of the thread that builds the Article, so messages posted
   * from the upload thread run the EditActivity callbacks on that thread.
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SENDING_SUCCESS: {
          EditActivity a = (EditActivity) msg.obj;
          a.sendingSuccess();
        }
        break;
        case SENDING_ERROR: {
          EditActivity a = (EditActivity) msg.obj;
          String       s = msg.getData().getString("error", "");
          a.sendingFailed(s);
        }
        default:
          break;
      }
    }
  };

  /**
   * When id is 0 this inserts and adopts the new row id, so a second save() updates that row
   * instead of adding another.
   */
  void save() {
    // A null body is stored as an empty string; the title and abstract are written as they are.
    if (this.content == null) {
      this.content = "";
    }
    ContentValues values = new ContentValues();
    values.put("title", this.title);
    values.put("chapo", this.chapo);
    values.put("content", this.content);
    if (this.id != 0) {
      Database.getInstance().db.update(
          "article",
          values,
          "id = ?",
          new String[]{String.valueOf(this.id)}
      );
    } else {
      this.id = (int) Database.getInstance().db.insert(
          "article",
          null,
          values
      );
    }
  }

  /**
   * This removes the article row and the media and category rows keyed by its id, then the zip.
   * The directory goes last, and File.delete only removes a directory that is empty.
   */
  public void delete() {
    String[] params = new String[1];
    params[0] = String.valueOf(this.id);
    Database.getInstance().db.delete(
        "article",
        "id = ?",
        params
    );
    Database.getInstance().db.delete(
        "media",
        "articleId = ?",
        params
    );
    Database.getInstance().db.delete(
        "category",
        "articleId = ?",
        params
    );
    this.getZipFilename().delete();
    this.getArticleDir().delete();
  }

  /**
   * Each media row becomes an Image, Sound or Video according to its type column. Rows of any
   * other type are skipped, and no rows give an empty list.
   */
  ArrayList<Media> getMedias() {
    ArrayList<Media> medias = new ArrayList<>();
    String[] columns = new String[]{"id", "type"};
    Cursor cursor = Database.getInstance().db.query(
        "media",      // database table name
        columns,      // SQL SELECT data columns
        "articleId=?",// SQL WHERE
        new String[]{String.valueOf(this.id)},//SQL WHERE args
        null,              //groupBy
        null,              //having
        null               //orderBy
    );
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      boolean hasMoreRows = true;
      while (hasMoreRows) {
        // The flag is cleared on the last row, so the loop still handles that row before it ends.
        if (cursor.isLast()) {
          hasMoreRows = false;
        }
        int    columnIndex = cursor.getColumnIndex("type");
        String type        = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("id");
        int idM = cursor.getInt(columnIndex);
        Media media = null;
        switch (type) {
          case "image":
            media = new Image (this.context, idM);
            break;
          case "sound":
            media = new Sound (this.context, idM);
            break;
          case "video":
            media = new Video (this.context, idM);
            break;
        }
        if (media != null) {
          medias.add(media);
        }
        cursor.moveToNext();
      }
    }
    cursor.close();
    return medias;
  }

  /**
   * This runs on the calling thread and blocks for the whole upload; every outcome is reported as
   * a message on the given handler.
   */
  void sendToBO(@SuppressLint("StaticFieldLeak") final EditActivity activity, final Handler handler) {
    SyncHttpClient client = new SyncHttpClient();

    client.setTimeout(10 * 60 * 1000); // Timeout; 10 minutes, 10 * 60 * 1000 milliseconds.
    final RequestParams params = new RequestParams();
    boolean fileIsTooLarge = false;
    try {
      this.compressArticle(activity);
      params.put("zipFile", this.getZipFilename());
      File currentFile = this.getZipFilename();
      // Integer division truncates the size to whole MiB before the compare. A 10.9 MiB zip counts
      // as 10, so with a limit of 10 it is rejected; a 9.9 MiB zip counts as 9 and is sent.
      double sizeOfCurrentFile = currentFile.length() / 1048576L;

      double permittedMaxSizeFile = Globals.getFinalFileMaxUploadSize(activity);

      if(sizeOfCurrentFile >= permittedMaxSizeFile) {
        fileIsTooLarge = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A zip that could not be built is never posted.
      Message msg = handler.obtainMessage(SENDING_ERROR, activity);
      msg.getData().putString("error", e.getMessage());
      handler.sendMessage(msg);
      return;
    }

    System.out.println("fileIsTooLarge:" + fileIsTooLarge);

    // A file that is too large only produces an error message; the zip stays on disk and nothing
    // is posted.
    if(fileIsTooLarge) {
      String errorMsg = "Le fichier est trop volumineux: impossible de l'envoyer";
      Message msg = handler.obtainMessage();
      msg.what = SENDING_ERROR;
      msg.obj  = activity;
      Bundle data = new Bundle();
      data.putString("error", errorMsg);
      msg.setData(data);
      handler.sendMessage(msg);
    } else {
    final Article      article = this;
    // SyncHttpClient runs the callbacks below on this same background thread before post returns.
    client.post(LoginActivity.BO_URL + "webservice/APPLIMOBILE/newArticle", params, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        System.out.println("SUCCESS");
        Message msg = handler.obtainMessage();
        msg.what = SENDING_SUCCESS;
        msg.obj = activity;
        handler.sendMessage(msg);
        // The archive entry takes the title before delete removes the article's rows and files.
        article.archive();
        article.delete();
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The message stays empty when the body is missing, is not XML or has no error element,
        // because the resulting exception is caught.
        String errorMsg = "";

        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          DocumentBuilder builder = factory.newDocumentBuilder();
          Document doc = builder.parse(new ByteArrayInputStream(responseBody));
          NodeList nodeList = doc.getElementsByTagName("error");
          // Only the text of the first error element is used.
          Node errorNode = nodeList.item(0);
          errorMsg += errorNode.getTextContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
        Message msg = handler.obtainMessage();
        msg.what = SENDING_ERROR;
        msg.obj  = activity;
        Bundle data = new Bundle();
        data.putString("error", errorMsg);
        msg.setData(data);

        handler.sendMessage(msg);
      }

      @Override
      public void onProgress(long bytesWritten, long totalSize) {
        double progress;

        // For example, 512 of 2048 bytes gives 25; an unknown total sends -1.
        if (totalSize > 0) {
          progress = bytesWritten * 1.0 / totalSize * 100;
        } else {
          progress = -1.0;
        }

        activity.setSendingProgress(Math.round((float) progress));
      }

    });
    // This is logged after post has returned, so after whichever callback ran. It is skipped when
    // the file is too large or compression fails.
    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Article.sendToBO"));
    }
  }

  /**
   * Stores the channel and urgency for toXmlFile, then runs the blocking upload off the calling
   * thread with this article's own handler.
   */
  void sendToBO(int canalId, boolean urgence, @SuppressLint("StaticFieldLeak") final EditActivity activity) {
    this.canalId = canalId;
    this.urgence = urgence;
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        sendToBO(activity, handler);
      }
    });
  }

  /**
   * Writes the XML describing the article to media/<id>/article.xml and returns that file, or
   * returns null if any step throws.
   */
  private File toXmlFile() {
    File xmlFile = null;

    try {
      DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
      Document document = documentBuilder.newDocument();
      Element rootElement = document.createElement("article");
      document.appendChild(rootElement);
      Element idUserElement = document.createElement("userId");
      idUserElement.appendChild(document.createTextNode(this.getUserId()));
      rootElement.appendChild(idUserElement);
      // A channel id of 0 or less leaves canalId out of the XML.
      if(this.canalId > 0) {
        Element canalIdElement = document.createElement("canalId");
        canalIdElement.appendChild(document.createTextNode(String.valueOf(this.canalId)));
        rootElement.appendChild(canalIdElement);
      }
      Element urgenceElement = document.createElement("urgence");
      urgenceElement.appendChild(document.createTextNode(String.valueOf(this.urgence)));
      rootElement.appendChild(urgenceElement);
      Element title = document.createElement("title");
      title.appendChild(document.createTextNode(this.title));
      rootElement.appendChild(title);
      Element chapo = document.createElement("abstract");
      chapo.appendChild(document.createTextNode(this.chapo));
      rootElement.appendChild(chapo);
      // The body is parsed as XML, so it must be well-formed markup. Each "<br>" splits a
      // paragraph: "a<br>b" becomes <text><p>a</p><p>b</p></text>. A parse error makes the whole
      // method return null.
      String text = "<text><p>" + this.content + "</p></text>";
      text = text.replaceAll("<br>", "</p><p>");
      ByteArrayInputStream  byteArrayInputStream  = new ByteArrayInputStream(text.getBytes());
      Document importedDoc = documentBuilder.parse(byteArrayInputStream);
      Node importedNode = document.importNode(importedDoc.getDocumentElement(), true);
      rootElement.appendChild(importedNode);

      Element photos = document.createElement("photos");
      rootElement.appendChild(photos);

      Element sounds = document.createElement("sounds");
      rootElement.appendChild(sounds);

      Element videos = document.createElement("videos");
      rootElement.appendChild(videos);

      ArrayList<Media> medias = this.getMedias();

      for (Media media : medias) {
        // For a type other than image, sound or video, the element gets its children but is never
        // attached, so that media is left out of the document.
        Element m = document.createElement("fake");
        switch (media.getType()) {
          case "image":
            m = document.createElement("photo");
            photos.appendChild(m);
            break;
          case "sound":
            m = document.createElement("sound");
            sounds.appendChild(m);
            break;
          case "video":
            m = document.createElement("video");
            videos.appendChild(m);
        }

        Element file = document.createElement("file");
        // This name matches the zip entry that compressArticle writes for the same media, which
        // ties each description to its file.
        file.appendChild(document.createTextNode("media_" + media.getId()));
        m.appendChild(file);
        if (media.getTitle() != null) {
          Element mTitle = document.createElement("title");
          mTitle.appendChild(document.createTextNode(media.getTitle()));
          m.appendChild(mTitle);
        }
        if (media.getCredit() != null) {
          Element mCredit = document.createElement("credit");
          mCredit.appendChild(document.createTextNode(media.getCredit()));
          m.appendChild(mCredit);
        }
      }

      Element categoriesNode = document.createElement("categories");
      rootElement.appendChild(categoriesNode);

      ArrayList<Category> categories = this.getCategories();
      for (Category category : categories) {
        Element categoryNode = document.createElement("category");
        categoryNode.appendChild(document.createTextNode(category.getId().toString()));
        categoriesNode.appendChild(categoryNode);
      }

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(document);
      // This is the same directory as getArticleDir, built here from getId().
      xmlFile = new File(this.context.getDir("media", Context.MODE_PRIVATE) + "/" + this.getId(), "article.xml");
      StreamResult result = new StreamResult(xmlFile);
      transformer.transform(source, result);
    } catch (Exception e) {
      e.printStackTrace();
      xmlFile = null;
    }

    return xmlFile;
  }

  /**
   * Returns the text of the first element named id in user.xml under the files directory, or null
   * if the file is missing, cannot be parsed or has no such element.
   */
  private String getUserId() {
    try {

      File inputFile = new File(context.getFilesDir(), "user.xml");
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(inputFile);
      doc.getDocumentElement().normalize();
      NodeList nList = doc.getElementsByTagName("id");
      for (int temp = 0; temp < nList.getLength(); temp++) {
        Node nNode = nList.item(temp);
        System.out.println("\nCurrent Element :" + nNode.getNodeName());
        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElement = (Element) nNode;
          System.out.println("Connexion : " + eElement.getTextContent());
          return eElement.getTextContent();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Reads every article row, newest id first, and builds each one through the private constructor
   * without a second query per row.
   */
  static ArrayList<Article> getAllArticles(Context c) {
    ArrayList<Article> articles = new ArrayList<>();
    Cursor             cursor   = Database.getInstance().db.query("article", ARTICLE_COLUMNS, null, null, null, null, "id desc");

    if (cursor != null) {
      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
        boolean hasMoreRows = true;
        while (hasMoreRows) {
          if (cursor.isLast()) {
            hasMoreRows = false;
          }
          Article article = new Article();
          int columnIndex = cursor.getColumnIndex("id");
          article.id = cursor.getInt(columnIndex);

          columnIndex = cursor.getColumnIndex("title");
          article.title = cursor.getString(columnIndex);

          columnIndex = cursor.getColumnIndex("chapo");
          article.chapo = cursor.getString(columnIndex);

          columnIndex = cursor.getColumnIndex("content");
          article.content = cursor.getString(columnIndex);

          article.context = c;
          articles.add(article);
          cursor.moveToNext();
        }
      }
      cursor.close();
    }
    return articles;
  }

  /**
   * Creates media/<id> on first use, so every caller, getZipFilename included, gets an existing
   * directory when mkdir succeeds.
   */
  private File getArticleDir() {
    File articleDir = new File(this.context.getDir("media", Context.MODE_PRIVATE), String.valueOf(this.id));
    if (!articleDir.exists()) {
      articleDir.mkdir();
    }
    return articleDir;
  }

  private File getZipFilename() {
    // For example, article 7 is zipped to AArticle-7.zip inside media/7.
    return new File(this.getArticleDir(), "AArticle-" + this.id + ".zip");
  }

  /**
   * Builds the upload zip and reports progress to the activity while it copies the media bytes.
   */
  private void compressArticle(EditActivity activity) throws IOException {
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(this.getZipFilename()));

    ArrayList<Media> medias = this.getMedias();

    Long totalSize      = 0L;
    Long compressedSize = 0L;

    // This first pass sums the sizes of the media files and article.xml to get the total that the
    // percentage is measured against.
    for (Media m : medias) {
      File f = new File(m.getPath());
      totalSize += f.length();
    }
    // toXmlFile runs here, before any entry is written, so its size is part of the total.
    File f = this.toXmlFile();
    if (f != null) {
      totalSize += f.length();
    }

    for (Media m : medias) {
      byte[] tmpBuf = new byte[1024];

      FileInputStream in = null;
      Uri         uri  = Uri.parse(m.getPath());
      if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
        in = (FileInputStream) context.getContentResolver().openInputStream(uri);
      } else {
        in = new FileInputStream(uri.getPath());
      }
      // Entries are named media_<id>, the names that article.xml refers to.
      zos.putNextEntry(new ZipEntry("media_" + m.getId()));
      if (in != null) {
        int     len;
        while ((len = in.read(tmpBuf)) > 0) {
          zos.write(tmpBuf, 0, len);
          compressedSize += len;
          // Only media bytes advance the count. With 900 bytes of media and a 100-byte XML the bar
          // stops at 90; a zero total sends -1.
          activity.setCompressingProgress(Math.round( (float)(totalSize > 0 ? compressedSize * 1.0 / totalSize * 100 : -1)));
        }
        zos.closeEntry();
        in.close();
      }
    }
    // article.xml goes in last under its own name, and the temporary copy is then deleted; if the
    // XML failed, the zip holds only media.
    if (f != null) {
      FileInputStream in = new FileInputStream(f);
      zos.putNextEntry(new ZipEntry(f.getName()));
      byte[] tmpBuf = new byte[1024];
      int    len2;
      while ((len2 = in.read(tmpBuf)) > 0) {
        zos.write(tmpBuf, 0, len2);
      }
      zos.closeEntry();
      in.close();
      f.delete();
    }
    zos.close();
  }

  /**
   * Records the sent title with the local send date and time in the archive table.
   */
  private void archive() {
    Calendar      c             = Calendar.getInstance();
    ContentValues archiveValues = new ContentValues();
    archiveValues.put("title", this.title);
    // Calendar months start at 0, hence the +1; the day and month are not padded.
    archiveValues.put("date", String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" +
        String.valueOf(c.get(Calendar.MONTH) + 1) + "/" +
        String.valueOf(c.get(Calendar.YEAR)));
    String minuteStr = String.valueOf(c.get(Calendar.MINUTE));
    // Minutes below 10 get a leading zero and hours do not, so 9:05 reads "9:05" and 14:07 reads
    // "14:07".
    if(c.get(Calendar.MINUTE) < 10) {
      minuteStr = "0" + String.valueOf(c.get(Calendar.MINUTE));
    }
    archiveValues.put("time", String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + minuteStr);
    Database.getInstance().db.insert("archive", null, archiveValues);
  }

  /**
   * Returns all category rows linked to this article, in the order the query returns them.
   */
  ArrayList<Category> getCategories() {
    ArrayList<Category> categories = new ArrayList<>();
    String[]            cols       = new String[]{"categoryId", "name", "thesaurus", "articleId"};
    String[]            criterias  = new String[]{String.valueOf(this.id)};

    Cursor cursor = Database.getInstance().db.query(
        "category",      //table
        cols,            //columns
        "articleId = ?", //where
        criterias,       //where values
        null,            //group by
        null,            //having
        null             //order by
    );

    categories = this.getCategoriesFromCursor(cursor);
    cursor.close();
    return categories;
  }

  /**
   * Works like getCategories() but keeps only the rows of one thesaurus.
   */
  ArrayList<Category> getCategories(String thesaurus) {
    ArrayList<Category> categories = new ArrayList<>();
    String[]            cols       = new String[]{"categoryId", "name", "thesaurus", "articleId"};
    String[]            criterias  = new String[]{String.valueOf(this.id), thesaurus};

    Cursor cursor = Database.getInstance().db.query(
        "category",                       //table
        cols,                             //columns
        "articleId = ? AND thesaurus = ?",//where
        criterias,                        //where values
        null,                             //group by
        null,                             //having
        null                              //order by
    );

    categories = this.getCategoriesFromCursor(cursor);
    cursor.close();
    return categories;
  }

  /**
   * Turns each row into a Category; the caller owns the cursor and closes it.
   */
  private ArrayList<Category> getCategoriesFromCursor(Cursor cursor) {
    ArrayList<Category> categories = new ArrayList<>();
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Category category    = new Category();
        Integer  columnIndex = cursor.getColumnIndex("categoryId");
        category.setId(cursor.getInt(columnIndex));

        category.setName(cursor.getString(cursor.getColumnIndex("name")));

        category.setThesaurus(cursor.getString(cursor.getColumnIndex("thesaurus")));

        columnIndex = cursor.getColumnIndex("articleId");
        category.setArticleId(cursor.getInt(columnIndex));

        categories.add(category);
        cursor.moveToNext();
      }
    }
    return categories;
  }

  /**
   * Removes only this article's link to the category; the same categoryId on other articles stays.
   */
  void deleteCategory(Integer categoryId) {
    String[] criterias = new String[]{categoryId.toString(), this.id.toString()};
    Database.getInstance().db.delete(
        "category",
        "categoryId = ? AND articleId = ?",
        criterias
    );
  }

  /**
   * Saves first so that a new article has its row id before the category row points at it. Nothing
   * here checks for an existing link, so repeating the call adds another row.
   */
  public void addCategory(String categoryId, String categoryName, String thesaurusName) {
    this.save();
    ContentValues values = new ContentValues();
    values.put("categoryId", categoryId);
    values.put("name", categoryName);
    values.put("thesaurus", thesaurusName);
    values.put("articleId", this.id);
    Database.getInstance().db.insert("category", null, values);
  }
}
