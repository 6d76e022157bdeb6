package org.tornerex.program.android.sync.facebook.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.lang.reflect.Method;

import org.tornerex.program.android.sync.facebook.GlobalConstants;

public class SyncIntervalWrapper extends BroadcastReceiver {
  

  public static void cancelPeriodicSync(ContentResolver resolver, Account account, String authority, Bundle extras, long pollFrequency){
    // Called through reflection; nothing happens if the method is missing or fails
    try {
      // Looks up ContentResolver.removePeriodicSync(Account, String, Bundle) at run time. Any
      // failure, including a missing method, leaves everything unchanged.
      Method removePeriodicSync = ContentResolver.class.getMethod("removePeriodicSync", new Class[] {Account.class,String.class,Bundle.class});
      try {
  
        removePeriodicSync.invoke(resolver, account, authority, extras);
      } catch (Throwable t){
        // ignored
      }
      
    } catch (NoSuchMethodException nsme){
      // not available on this platform
    }
  }
  
  
  public static void addPeriodicSync(ContentResolver resolver, Account account, String authority, Bundle extras, long pollFrequency) {
   
    // Called through reflection; nothing happens if the method is missing or fails
    
    if (extras == null){
      extras = new Bundle();
    }
    
    // A frequency of 0 cancels instead of scheduling.
    if (pollFrequency == 0){  // never sync
      cancelPeriodicSync(resolver, account, authority, extras, pollFrequency);
    } else {
      try {
        // ContentResolver.addPeriodicSync takes the frequency in seconds. An empty Bundle is
        // passed when extras is null.
        Method addPeriodicSyncMethod = ContentResolver.class.getMethod("addPeriodicSync", new Class[] {Account.class,String.class,Bundle.class,Long.TYPE});
        try {
  
          addPeriodicSyncMethod.invoke(resolver, account, authority, extras, pollFrequency);
        } catch (Throwable t){
          // ignored
        }
        
      } catch (NoSuchMethodException nsme){
        // not available on this platform
      }
    }
  }
  
  
  // Sets up (or cancels, for 0) a repeating alarm that requests a sync every pollFrequency seconds
  public static void addPeriodicSync(Context context, long pollFrequency){

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    
    Intent intent = new Intent(context, SyncIntervalWrapper.class);
    
    // cancel only finds the alarm when the intent and the request code match the ones used when it
    // was set. Keep both the same for the two branches.
    PendingIntent pi = PendingIntent.getBroadcast(context, 268435456, intent, 0);
    
    if (pollFrequency == 0){  // never sync
      am.cancel(pi);  // cancel any existing interval
    } else {
      // The frequency is in seconds, and AlarmManager wants milliseconds, so 3600 becomes
      // 3,600,000 ms.
      am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+5000,pollFrequency*1000,pi);     // first run after 5 seconds, interval in milliseconds
    }
    
    
  }
  
  
  // Once the alarm goes off, request a sync for the first Facebook account
  @Override
  public void onReceive(Context context, Intent intent){
    
    AccountManager manager = AccountManager.get(context);
    
    Account[] accounts = manager.getAccountsByType(GlobalConstants.ACCOUNT_TYPE);
    
    if (accounts != null && accounts.length >= 1){
      
      // Only the first account of this type is synced; any others are never requested here.
      Account syncAccount = accounts[0];
      
      ContentResolver.requestSync(syncAccount, ContactsContract.AUTHORITY, new Bundle());
      
    }
    
  }
  
  
  
}
