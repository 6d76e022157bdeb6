/*
 * Runs the sign-in the way the account framework would. Authenticator.addAccount gives the Intent,
 * the activity is built from it, and the callback URL is handed to the WebViewClient directly. The
 * tests then check what lands in AccountManager, Settings and the periodic sync table. They also
 * test token parsing and request signing on their own.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.program.android.sync.facebook.authenticator.AuthenticationService;
import org.tornerex.program.android.sync.facebook.authenticator.Authenticator;
import org.tornerex.program.android.sync.facebook.authenticator.AuthenticatorActivity;
import org.tornerex.program.android.sync.facebook.security.FacebookOAuth2Client;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

  Context context = RuntimeEnvironment.getApplication();

  /**
   * This client loads the token on demand, so it sees whatever the activity stored.
   */
  FacebookOAuth2Client client = new FacebookOAuth2Client(GlobalConstants.FACEBOOK_APPLICATION_ID, "", GlobalConstants.CALLBACK_URL);

  /** Starts the sign-in as the account framework does, and hands it Facebook's redirect. */
  AuthenticatorActivity signIn(String callback) {
    // A null response is enough here, because the test checks the activity and not the framework's
    // callback.
    Intent intent = new Authenticator(context).addAccount(null, GlobalConstants.ACCOUNT_TYPE, null, null, null).getParcelable(AccountManager.KEY_INTENT);
    AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    WebView webView = (WebView) activity.findViewById(R.id.web_view);
    assertEquals(client.getAuthenticationUrl(), shadowOf(webView).getLastLoadedUrl());
    // True means the WebViewClient handled the callback address instead of loading it.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
    assertTrue(activity.isFinishing());
    return activity;
  }

  @Test
  public void signInAddsAnAccountWithItsSyncSetUp() {
    Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(context.getPackageName());
    // Checks the manifest: the authenticator intent resolves to AuthenticationService.
    assertEquals(AuthenticationService.class.getName(), context.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo.name);
    assertNotNull(Robolectric.setupService(AuthenticationService.class).onBind(bind));

    // The token sits in the URL fragment after "#".
    signIn(GlobalConstants.CALLBACK_URL + "#access_token=AAA123&expires_in=0");

    Account[] accounts = AccountManager.get(context).getAccountsByType(GlobalConstants.ACCOUNT_TYPE);
    assertEquals(1, accounts.length);
    client.loadFromSettings();
    assertEquals("AAA123", client.getAccessToken());
    assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    // 21600 seconds, the same value the settings list starts at in PeriodicSyncTest.
    assertEquals(21600, ContentResolver.getPeriodicSyncs(accounts[0], ContactsContract.AUTHORITY).get(0).period);
  }

  @Test
  public void refusedSignInAddsNoAccount() {
    // An error redirect has no access_token, so addAccount never runs.
    signIn(GlobalConstants.CALLBACK_URL + "?error_reason=user_denied&error=access_denied");
    assertEquals(0, AccountManager.get(context).getAccountsByType(GlobalConstants.ACCOUNT_TYPE).length);
  }

  @Test
  public void clientReadsTokensAndSignsRequests() {
    assertEquals("tok", client.retreiveAccessToken("http://cb#access_token=tok&expires_in=0"));
    assertEquals("tok", client.retreiveAccessToken("http://cb#access_token=tok"));
    // signRequest starts the query with "?" when the URL has none, and otherwise joins it with
    // "&".
    assertEquals("https://graph/me?oauth_token=tok", client.signRequest("https://graph/me"));
    assertEquals("https://graph/me?a=1&oauth_token=tok", client.signRequest("https://graph/me?a=1"));
    assertEquals("", client.retreiveAccessToken("http://cb?error=access_denied"));
    // The failed read also leaves the client's token empty.
    assertEquals("", client.getAccessToken());
  }
}
