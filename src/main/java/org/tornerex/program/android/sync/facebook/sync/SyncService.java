/*
 * Android binds here to run contact syncs and gets the SyncAdapter's binder; the adapter is made
 * once, in onCreate, from the application context.
 */
package org.tornerex.program.android.sync.facebook.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands Android the app's SyncAdapter.
 */
public class SyncService extends Service {

  SyncAdapter syncAdapter;

  @Override
  public void onCreate() {
    syncAdapter = new SyncAdapter(getApplicationContext(), true);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
