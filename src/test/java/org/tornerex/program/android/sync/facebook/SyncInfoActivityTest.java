/*
 * Robolectric tests for SyncInfoActivity and the two screens it opens. The first test checks that
 * the accounts button starts the system sync settings and that the settings and about menu items
 * start AuthenticatorPreferences and WSAboutScreen. The second test checks that those two screens
 * build from their resources: the sync-type list's entries and starting value, and the about text.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.tornerex.android.WSAboutScreen;
import org.tornerex.program.android.sync.facebook.authenticator.AuthenticatorPreferences;

@RunWith(RobolectricTestRunner.class)
public class SyncInfoActivityTest {

  @Test
  public void buttonAndMenuOpenTheirScreens() {
    Activity activity = Robolectric.setupActivity(SyncInfoActivity.class);
    ShadowActivity shadow = shadowOf(activity);

    // getNextStartedActivity takes the recorded intents off the shadow in order, so each check
    // reads the intent started by the click just before it.
    activity.findViewById(R.id.button_open_accounts).performClick();
    assertEquals("android.settings.SYNC_SETTINGS", shadow.getNextStartedActivity().getAction());

    assertTrue(shadow.clickMenuItem(R.id.menu_settings));
    assertEquals(AuthenticatorPreferences.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    assertTrue(shadow.clickMenuItem(R.id.menu_about));
    assertEquals(WSAboutScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    // An id that the options menu doesn't handle must come back false, so the handler doesn't
    // claim items that aren't its own.
    assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.button_open_accounts)));
  }

  @Test
  public void settingsAndAboutScreensOpenWithTheirResources() {
    AuthenticatorPreferences settings = Robolectric.setupActivity(AuthenticatorPreferences.class);
    ListPreference syncType = (ListPreference) settings.findPreference("SyncType");
    // Index 1 is the list's second entry; "all" is the value that a fresh test application starts
    // with, since nothing has been chosen yet.
    assertEquals("Current friends only", syncType.getEntries()[1]);
    assertEquals("all", syncType.getValue());

    // The shadow's content view is the view given to setContentView; the cast fails unless the
    // about screen shows a single TextView.
    TextView about = (TextView) shadowOf(Robolectric.setupActivity(WSAboutScreen.class)).getContentView();
    assertTrue(about.getText().toString().startsWith("Facebook Sync copies your Facebook friends"));
  }
}
