/*
 * Wraps the default SharedPreferences in static calls, so code without a Context can read and
 * write settings. Every call looks the preferences up again from the stored Application. Reads
 * fall back to null, "" or false when a key is absent.
 */
package org.tornerex.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences, the ones the settings screen writes. The
 * Application is handed over once by WSApplication when the app starts.
 */
public class Settings {

  // ***************************************************************************
  // ** Member Variables
  // ***************************************************************************

  static Application application;

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  public static boolean hasApplication() {
    return application != null;
  }

  public static boolean has(String key) {
    return preferences().contains(key);
  }

  /**
   * The stored text, or null when nothing is stored under the key.
   */
  public static String get(String key) {
    return preferences().getString(key, null);
  }

  /**
   * The stored text, or "" when nothing is stored under the key.
   */
  public static String getString(String key) {
    String value = get(key);
    return value == null ? "" : value;
  }

  public static boolean getBoolean(String key) {
    return preferences().getBoolean(key, false);
  }

  public static void set(String key, String value) {
    // commit() writes before it returns, so a read straight after sees the new value; the tests
    // rely on this when they change a setting just before a sync.
    preferences().edit().putString(key, value).commit();
  }

  static SharedPreferences preferences() {
    return PreferenceManager.getDefaultSharedPreferences(application);
  }
}
