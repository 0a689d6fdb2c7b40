/*
 * Lets the user pick a channel and a weekend-urgency flag before sending, then closes and returns
 * them to the caller as canalId and urgence extras with RESULT_OK. Channels come from
 * Globals.getCanals as entries whose slot 0 is the id, slot 1 the label and slot 2 the icon URL.
 * With several channels, each becomes a clickable row that sends at once. With one channel or
 * none, a single send button is shown instead.
 */
package com.elritec.melody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BeforeSendingActivity extends Activity {

  private TextView _canalTitle;
  private CheckBox _urgenceWeekend;
  private Button _sendButton;
  private RelativeLayout _canalViewGroup;

  @Override @SuppressWarnings("ConstantConditions") protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_before_sending);
    this._canalViewGroup = findViewById(R.id.canals);
    this._urgenceWeekend = findViewById(R.id.urgenceWeekend);
    this._canalTitle = findViewById(R.id.beforeSendingCanal);
    this._sendButton = findViewById(R.id.sendButton);
    this.displayCanals();
  }

  private void displayCanals() {
    int previousId = this._canalTitle.getId();
    final String[][] canals = Globals.getCanals(this);

    // Rows are stacked by placing each one below the previous one's id, starting under the channel
    // title; generated ids keep these anchors distinct.
    if (canals.length > 1) {
      this._canalTitle.setVisibility(View.VISIBLE);

      for(final String[] canal: canals) {
        View view = this.getCanalView(canal);
        view.setId(View.generateViewId());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, previousId);
        view.setLayoutParams(params);

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BeforeSendingActivity.this.send(Integer.valueOf(canal[0]));
          }
        });

        this._canalViewGroup.addView(view, this._canalViewGroup.getChildCount());
        previousId = view.getId();
      }
    } else {
      this._sendButton.setVisibility(View.VISIBLE);
      this._sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button sends the only channel's id, or 0 when there are no channels.
          if(canals.length > 0) {
            send(Integer.valueOf(canals[0][0]));
          } else {
            send(0);
          }
        }
      });
    }
  }

  public View getCanalView(String[] canal) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams") View rowView = inflater.inflate(R.layout.canallayout, this._canalViewGroup, false);

    TextView  label     = rowView.findViewById(R.id.label);
    ImageView imageView = rowView.findViewById(R.id.icon);

    label.setText(canal[1]);
    label.setTextColor(Color.BLACK);
    imageView.setImageBitmap(this.getBitmapFromURL(canal[2]));
    return rowView;
  }

  /**
   * The icon is read only from a local file named after the URL's last segment, so an icon not yet
   * stored there decodes to null.
   */
  private Bitmap getBitmapFromURL(String src) {
    BitmapFactory.Options options = new BitmapFactory.Options();

    String filename = Globals.getLastBitFromUrl(src);
    return BitmapFactory.decodeFile(this.getFilesDir() + "/" + filename, options);
  }

  /**
   * Reports the choice and leaves through onBackPressed, which finishes the activity with the
   * result just set.
   */
  private void send(int canalId) {
    Intent intent = new Intent();
    intent.putExtra("canalId", canalId);
    intent.putExtra("urgence", this._urgenceWeekend.isChecked());
    this.setResult(RESULT_OK, intent);
    super.onBackPressed();
  }

}
