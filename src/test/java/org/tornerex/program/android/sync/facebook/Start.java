/*
 * Asserts nothing: it passes unless the start itself throws, and its output is the printed lines.
 */
package org.tornerex.program.android.sync.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import contacts.ContactsProvider;

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=Start): the
 * manifest's Application, then the manifest's launcher activity; prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // Registers ContactsProvider under the contacts authority, so contact calls made during the
    // start have a provider to reach.
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

    // The launcher activity is found through the package manager rather than named here, so it
    // follows whatever the manifest declares.
    Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

    System.out.println(application.getString(R.string.app_name) + " (" + application.getClass().getSimpleName() + ") shows " + activity.getClass().getSimpleName());
    // Expects the launcher layout to hold button_open_accounts.
    System.out.println("[" + ((Button) activity.findViewById(R.id.button_open_accounts)).getText() + "]");
    Menu menu = new RoboMenu(activity);
    // Fills a RoboMenu through the activity's own onCreateOptionsMenu, so its titles can be
    // printed.
    activity.onCreateOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      System.out.println("Menu: " + menu.getItem(i).getTitle());
    }
  }
}
