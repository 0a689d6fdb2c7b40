/*
 * hide() does nothing, which keeps the controller on screen until hidePlayer() runs
 * MediaController's own hide.
 */
package com.elritec.melody;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

class AudioController extends MediaController {
  public AudioController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  AudioController(Context context) {
    super(context);
  }

  @Override public void hide() {
  }

  void hidePlayer() {
    super.hide();
  }
}
