/*
 * Android runs Application.onCreate before it creates any activity, service or receiver, so
 * Settings is ready by then.
 */
package org.tornerex.android;

import android.app.Application;

/**
 * The manifest's Application: hands itself to Settings (and so to Language) when the app starts.
 */
public class WSApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Settings.application = this;
  }
}
