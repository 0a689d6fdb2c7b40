/*
 * Feeds articles into a list with one rowlayout row each. A row shows the title, then the abstract
 * or, when that is empty, the body, and finally the first media's thumbnail or a placeholder.
 */
package com.elritec.melody;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ArticlesAdapter extends ArrayAdapter<Article> {
  ArticlesAdapter(Context context, ArrayList<Article> values) {
    super(context, R.layout.rowlayout, values);
  }

  @Override
  @NonNull
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    View rowView;

    // A recycled row is reused; only a missing one is inflated.
    if (convertView != null) {
      rowView = convertView;
    } else {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.rowlayout, parent, false);
    }
    TextView  titre     = rowView.findViewById(R.id.label);
    TextView  chapo     = rowView.findViewById(R.id.label_chapo);
    ImageView imageView = rowView.findViewById(R.id.icon);

    Article article = this.getItem(position);

    titre.setText(article.getTitle());

    String chapoContent = article.getChapo();

    if (chapoContent != null && !chapoContent.equals(""))
      chapo.setText(article.getChapo());
    else
      chapo.setText(article.getContent());

    // Each bind queries the media table for this article, so the thumbnail comes from whichever
    // media row comes back first.
    ArrayList<Media> medias = article.getMedias();

    if (medias.size() > 0) {
      imageView.setImageBitmap(medias.get(0).getThumbnail());
    } else {
      imageView.setImageResource(R.drawable.nopicture);
    }

    return rowView;
  }
}
