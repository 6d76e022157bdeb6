/*
 * Shows the sync info screen, with a button that opens the system sync settings and an options
 * menu that leads to the settings and about screens. onCreate sets the layout and gives the button
 * a WSViewClickableListener built around this activity, which implements WSViewClickableInterface.
 * onClick then matches the clicked view by id. Menu choices go through onOptionsItemSelected,
 * which starts explicit intents.
 */
package org.tornerex.program.android.sync.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import org.tornerex.android.WSAboutScreen;
import org.tornerex.android.event.WSViewClickableInterface;
import org.tornerex.android.event.listener.WSViewClickableListener;
import org.tornerex.program.android.sync.facebook.authenticator.AuthenticatorPreferences;

//***************************************************************************
//** Main
//***************************************************************************
public class SyncInfoActivity extends Activity implements WSViewClickableInterface {

  @Override
  public boolean onClick(View v) {
    // Stays false for any view other than the open-accounts button, which tells the caller the
    // click was not handled.
    boolean success = false;

    // ---------------------------------
    // Button: Open Accounts
    // ---------------------------------
    if (v.getId() == R.id.button_open_accounts) {
      // This action string is the value of Settings.ACTION_SYNC_SETTINGS, the system screen for
      // accounts and sync.
      Intent openAccounts = new Intent("android.settings.SYNC_SETTINGS");
      startActivity(openAccounts);
      success = true;
    }

    return success;
  }

  // ***************************************************************************
  // ** Events
  // ***************************************************************************

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sync_info_activity);

    // ---------------------------------
    // Button: Open Accounts
    // ---------------------------------
    Button openAccountsButton = findViewById(R.id.button_open_accounts);
    // This depends on setContentView running first; if the layout lacks this id, findViewById
    // returns null and this call throws.
    openAccountsButton.setOnClickListener(new WSViewClickableListener(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.sync_info_activity, menu);
    // Returning true is what makes the inflated menu appear.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuitem) {
    boolean result = true;

    int id = menuitem.getItemId();
    if (id == R.id.menu_settings) {
      showSettings();
    }
    else if (id == R.id.menu_about) {
      showAbout();
    }
    else {
      // Returning false for unknown items lets the framework handle them as usual.
      result = false;
    }

    return result;
  }

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  public void showSettings() {
    // Opens the preferences screen with an explicit intent built from the base context; showAbout
    // does the same for the about screen.
    Intent activity = new Intent(getBaseContext(), AuthenticatorPreferences.class);
    startActivity(activity);
  }

  public void showAbout() {
    Intent activity = new Intent(getBaseContext(), WSAboutScreen.class);
    startActivity(activity);
  }
}
