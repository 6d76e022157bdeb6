package org.tornerex.program.android.sync.facebook;

/**
 * MIME_TYPE_PREFIX is OLD_MIME_TYPE_PREFIX with "org.tornerex.mimetype/" in front of it. Data rows
 * written under either prefix can be told apart by that leading part.
 */
public class GlobalConstants {

  // ***************************************************************************
  // ** Constants
  // ***************************************************************************

  public static final String ACCOUNT_TYPE = "org.tornerex.program.android.sync.facebook"; //$NON-NLS-1$

  // The account name
  public static final String ACCOUNT_NAME = "Facebook Account"; //$NON-NLS-1$

  /**
   * Auth tokens share the account type string.
   */
  public static final String AUTHTOKEN_TYPE = ACCOUNT_TYPE;

  // ---------------------------------
  // Other constants
  // ---------------------------------

  public static final long DEFAULT_SYNC_INTERVAL = 21600L; // 6 hours in seconds

  // The mime type prefix for raw contact data
  public static final String MIME_TYPE_PREFIX = "org.tornerex.mimetype/org.tornerex.program.android.sync.data."; //$NON-NLS-1$

  // The older mime type prefix for raw contact data
  public static final String OLD_MIME_TYPE_PREFIX = "org.tornerex.program.android.sync.data."; //$NON-NLS-1$

  // The callback url
  public static final String CALLBACK_URL = "http://oauth.callback.example"; //$NON-NLS-1$

  // The Facebook application id that signs in: fill in the id of your Facebook app
  public static final String FACEBOOK_APPLICATION_ID = ""; //$NON-NLS-1$

}
