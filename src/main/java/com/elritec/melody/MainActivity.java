package com.elritec.melody;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The list of the articles kept on the phone, newest first. A row opens it in EditActivity; the
 * actions open a new article and the sent articles.
 */
public class MainActivity extends AppCompatActivity {
    private ListView lvArticles;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database.getInstance().setContext(this);
        Globals.getInstance().setContext(this);
        setContentView(R.layout.activity_main);
        lvArticles = findViewById(R.id.lvArticles);
        lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, EditActivity.class);
                intent.putExtra("id", (int) article.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * The list is read again each time the screen comes back, from the editor or the log.
     */
    @Override protected void onResume() {
        super.onResume();
        lvArticles.setAdapter(new ArticlesAdapter(this, Article.getAllArticles(this)));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                startActivity(new Intent(this, EditActivity.class));
                return true;
            case R.id.action_logs:
                startActivity(new Intent(this, LogActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
