/*
 * Checks both ways a periodic sync is set up: the settings screen's interval list, and the
 * alarm-based overload of SyncIntervalWrapper. Both are driven directly. The preference change is
 * called the way the list's dialog would call it, and alarms are fired through Robolectric's
 * shadow.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.tornerex.program.android.sync.facebook.authenticator.AuthenticatorPreferences;
import org.tornerex.program.android.sync.facebook.sync.SyncIntervalWrapper;

@RunWith(RobolectricTestRunner.class)
public class PeriodicSyncTest {

  Context context = RuntimeEnvironment.getApplication();

  Account account = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);

  @Test
  public void intervalChosenOnTheSettingsScreenIsTheAccountsPeriodicSync() {
    // The account must exist first, because the listener changes only accounts that are already
    // present.
    AccountManager.get(context).addAccountExplicitly(account, null, null);
    ListPreference interval = (ListPreference) Robolectric.setupActivity(AuthenticatorPreferences.class).findPreference("PeriodicSync");
    assertEquals("21600", interval.getValue());

    // what the list's dialog hands on when an entry is chosen
    assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "3600"));
    assertEquals(3600, ContentResolver.getPeriodicSyncs(account, ContactsContract.AUTHORITY).get(0).period);
    // "never" removes the periodic sync; unlike cancelling, it leaves a sync already asked for
    ContentResolver.requestSync(account, ContactsContract.AUTHORITY, new Bundle());
    assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "0"));
    assertEquals(0, ContentResolver.getPeriodicSyncs(account, ContactsContract.AUTHORITY).size());
    assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
  }

  @Test
  public void alarmRepeatsAndRequestsASyncOfTheAccount() {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // This overload schedules a repeating alarm: 3600 seconds become an interval of 3600000 ms.
    SyncIntervalWrapper.addPeriodicSync(context, 3600);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(3600000, alarm.getIntervalMs());

    alarms.fireAlarm(alarm);
    // Idling the main looper runs the work the alarm delivered before the count is read.
    shadowOf(Looper.getMainLooper()).idle();
    // With no account of this type yet, the alarm requests no sync; the true argument lets the
    // status be read before any exists.
    assertEquals(0, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true).syncRequests);

    AccountManager.get(context).addAccountExplicitly(account, null, null);
    // The same alarm again, now with an account: exactly one request.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);

    SyncIntervalWrapper.addPeriodicSync(context, 0);
    // 0 cancels the alarm instead of scheduling one.
    assertEquals(0, alarms.getScheduledAlarms().size());
  }
}
