/*
 * Only the "PeriodicSync" preference gets a listener; PreferenceActivity stores the other settings
 * on its own.
 */
package org.tornerex.program.android.sync.facebook.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;

import org.tornerex.program.android.sync.facebook.GlobalConstants;
import org.tornerex.program.android.sync.facebook.R;
import org.tornerex.program.android.sync.facebook.sync.SyncIntervalWrapper;

/**
 * The settings screen. A new sync interval becomes the periodic sync of each account of the app's
 * type; 0 means never.
 */
public class AuthenticatorPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
    findPreference("PeriodicSync").setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // The list preference hands over its value as a String such as "3600", which is taken as
    // seconds.
    long seconds = Long.parseLong((String) newValue);
    for (Account account : AccountManager.get(this).getAccountsByType(GlobalConstants.ACCOUNT_TYPE)) {
      // Only accounts that exist now are changed; an account added later gets its interval from
      // AuthenticatorActivity.
      SyncIntervalWrapper.addPeriodicSync(getContentResolver(), account, ContactsContract.AUTHORITY, null, seconds);
    }
    // Returning true lets the preference save the new value.
    return true;
  }
}
