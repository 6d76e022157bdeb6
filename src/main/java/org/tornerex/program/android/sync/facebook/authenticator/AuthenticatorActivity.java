/*
 * Runs the OAuth sign-in. onCreate loads the client's authentication URL, and the WebViewClient
 * checks every navigation for the callback address. At that address the token is read from the
 * URL; a non-empty token makes addAccount create the account and set its result before finish()
 * closes the screen.
 */
package org.tornerex.program.android.sync.facebook.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.tornerex.program.android.sync.facebook.GlobalConstants;
import org.tornerex.program.android.sync.facebook.R;
import org.tornerex.program.android.sync.facebook.security.FacebookOAuth2Client;
import org.tornerex.program.android.sync.facebook.sync.SyncIntervalWrapper;

/**
 * Facebook's sign-in page in a WebView. When Facebook redirects to the callback address, a token
 * in it adds the account, with its sync turned on; without one, nothing is added.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

  /**
   * Built with the same arguments as in FacebookQuery, which later loads the token this client
   * stores.
   */
  FacebookOAuth2Client client = new FacebookOAuth2Client(GlobalConstants.FACEBOOK_APPLICATION_ID, "", GlobalConstants.CALLBACK_URL);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wswebview);

    WebView webView = findViewById(R.id.web_view);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(GlobalConstants.CALLBACK_URL)) {
          // Facebook's own pages load normally in the WebView.
          return false;
        }
        // Keeps the token in Settings, where FacebookOAuth2Client.loadFromSettings finds it
        if (!client.retreiveAccessToken(url).equals("")) {
          addAccount();
        }
        // Reached with or without a token; when addAccount set no result, finishing reports a
        // cancel to the waiting framework.
        finish();
        // Returning true keeps the WebView from loading the callback address itself.
        return true;
      }
    });
    webView.loadUrl(client.getAuthenticationUrl());
  }

  void addAccount() {
    Account account = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);
    AccountManager.get(this).addAccountExplicitly(account, null, null);
    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
    SyncIntervalWrapper.addPeriodicSync(getContentResolver(), account, ContactsContract.AUTHORITY, null, GlobalConstants.DEFAULT_SYNC_INTERVAL);

    Intent result = new Intent();
    result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
    result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
    // This has to be set before the caller's finish(), because AccountAuthenticatorActivity hands
    // the bundle to the framework when it finishes.
    setAccountAuthenticatorResult(result.getExtras());
    setResult(RESULT_OK, result);
  }
}
