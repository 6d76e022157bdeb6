/*
 * Looks up string resources by id through the Application that Settings holds, so callers need no
 * Context of their own.
 */
package org.tornerex.android;

/**
 * The app's strings, read through the Application that Settings holds.
 */
public class Language {

  public static String get(int resourceId) {
    return Settings.application.getString(resourceId);
  }
}
