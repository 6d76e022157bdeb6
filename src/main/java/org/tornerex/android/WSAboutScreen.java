/*
 * An activity with no logic beyond inflating the about layout; it keeps no state.
 */
package org.tornerex.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about text.
 */
public class WSAboutScreen extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
  }
}
