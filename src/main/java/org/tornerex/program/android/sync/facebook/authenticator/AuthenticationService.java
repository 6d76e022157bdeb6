/*
 * The account framework binds here and reaches the Authenticator through the returned binder.
 * onCreate runs before onBind, so the field is set by the time onBind reads it.
 */
package org.tornerex.program.android.sync.facebook.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands Android the app's Authenticator.
 */
public class AuthenticationService extends Service {

  Authenticator authenticator;

  @Override
  public void onCreate() {
    authenticator = new Authenticator(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return authenticator.getIBinder();
  }
}
