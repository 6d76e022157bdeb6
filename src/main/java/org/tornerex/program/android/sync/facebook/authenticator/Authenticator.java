/*
 * Answers the account framework's calls for this app's account type. addAccount does no work
 * itself: it returns an Intent for AuthenticatorActivity, which the framework starts. That
 * activity later reports the outcome through the response the Intent carries.
 */
package org.tornerex.program.android.sync.facebook.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Adds accounts of the app's type by starting the Facebook sign-in; the account framework's other
 * calls are not used by the app.
 */
public class Authenticator extends AbstractAccountAuthenticator {

  /**
   * Used to address AuthenticatorActivity in the Intent.
   */
  Context context;

  public Authenticator(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
    Intent intent = new Intent(context, AuthenticatorActivity.class);
    // AccountAuthenticatorActivity reads this response from its Intent and reports the added
    // account, or a cancel, when it finishes.
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    Bundle bundle = new Bundle();
    // A Bundle that holds KEY_INTENT tells AccountManager to start that activity instead of
    // treating the call as done.
    bundle.putParcelable(AccountManager.KEY_INTENT, intent);
    return bundle;
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
    return null;
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
    return null;
  }

  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
    return null;
  }

  @Override
  public String getAuthTokenLabel(String authTokenType) {
    return null;
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
    return null;
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
    return null;
  }
}
