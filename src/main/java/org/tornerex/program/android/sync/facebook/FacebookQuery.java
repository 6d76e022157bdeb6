/*
 * Fetches the friend list in one Graph request and turns each JSON entry into a FacebookFriend.
 * getFriends loads the token, signs the URL, checks the status code and then copies fields one by
 * one. It uses name for nested objects and newest for the status and checkin lists.
 * getCurrentFriendsOnly filters that list against the contacts store, so setContext must be called
 * first.
 */
package org.tornerex.program.android.sync.facebook;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.facebook.security.FacebookOAuth2Client;
import org.tornerex.program.android.sync.facebook.sync.SyncAdapter;

/**
 * Reads the account's friends from Facebook's Graph API, signed with the stored access token. The
 * Graph address is the "GraphUrl" setting, or Facebook's own when it is unset.
 */
public class FacebookQuery {

  // ***************************************************************************
  // ** Constants
  // ***************************************************************************

  public static final String GRAPH_URL = "https://graph.facebook.com"; //$NON-NLS-1$

  /**
   * "statuses" and "checkins" come back as objects that hold a "data" list, which newest scans.
   */
  static final String FRIEND_FIELDS = "id,first_name,middle_name,last_name,gender,username,bio,birthday,email,hometown,location,political,relationship_status,religion,significant_other,website,statuses,checkins"; //$NON-NLS-1$

  // ***************************************************************************
  // ** Member Variables
  // ***************************************************************************

  static Context context;

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  public static void setContext(Context newContext) {
    context = newContext;
  }

  /**
   * All of the account's friends. Throws when there is no token or the answer isn't 200.
   */
  public static FacebookFriend[] getFriends() throws IOException, JSONException {
    // The empty secret is not used here: the client only loads the saved token and signs the URL.
    FacebookOAuth2Client client = new FacebookOAuth2Client(GlobalConstants.FACEBOOK_APPLICATION_ID, "", GlobalConstants.CALLBACK_URL);
    client.loadFromSettings();
    // This is checked before any network use, so a signed-out account fails at once;
    // SyncAdapterTest counts it as one I/O failure.
    if (client.getAccessToken().equals("")) {
      throw new IOException("No access token");
    }

    // SyncAdapterTest points this at its own server, and a path that server lacks gives a non-200
    // answer.
    String graph = Settings.has("GraphUrl") ? Settings.getString("GraphUrl") : GRAPH_URL;
    // signRequest adds oauth_token after "&" because the URL already has "?fields=", giving
    // .../me/friends?fields=id,...&oauth_token=tok.
    HttpURLConnection connection = (HttpURLConnection) new URL(client.signRequest(graph + "/me/friends?fields=" + FRIEND_FIELDS)).openConnection();
    try {
      if (connection.getResponseCode() != 200) {
        throw new IOException("Graph answered " + connection.getResponseCode());
      }
      // getJSONArray throws JSONException when the answer has no "data" array.
      JSONArray data = new JSONObject(read(connection.getInputStream())).getJSONArray("data");

      FacebookFriend[] friends = new FacebookFriend[data.length()];
      for (int i = 0; i < data.length(); i++) {
        JSONObject json = data.getJSONObject(i);
        FacebookFriend friend = new FacebookFriend(json);
        // With a null fallback, an absent field stays null rather than "".
        friend.setFirstName(json.optString("first_name", null));
        friend.setMiddleName(json.optString("middle_name", null));
        friend.setLastName(json.optString("last_name", null));
        friend.setGender(json.optString("gender", null));
        friend.setUsername(json.optString("username", null));
        friend.setBio(json.optString("bio", null));
        friend.setBirthday(json.optString("birthday", null));
        friend.setEmailAddress(json.optString("email", null));
        friend.setHomeCity(name(json, "hometown"));
        friend.setLocation(name(json, "location"));
        friend.setPolitics(json.optString("political", null));
        friend.setRelationshipStatus(json.optString("relationship_status", null));
        friend.setReligion(json.optString("religion", null));
        friend.setMarriedTo(name(json, "significant_other"));
        friend.setWebsite(json.optString("website", null));

        // Only the latest status and checkin are kept; a friend without either keeps none.
        JSONObject status = newest(json, "statuses", "updated_time");
        if (status != null) {
          friend.setStatusMessage(status.optString("message", null));
          friend.setStatusMessageTime(status.optString("updated_time", null));
        }
        JSONObject checkin = newest(json, "checkins", "created_time");
        if (checkin != null) {
          friend.setCheckin(name(checkin, "place"));
          friend.setCheckinTime(checkin.optString("created_time", null));
        }

        // The picture address is built here, not fetched; SyncAdapterTest finds it in the photo
        // row's SYNC2 column as <graph>/1002/picture.
        friend.setPhoto(new URL(graph + "/" + friend.getUserID() + "/picture"));
        friends[i] = friend;
      }
      return friends;
    }
    finally {
      // Runs on success and on every throw above, so the connection is released either way.
      connection.disconnect();
    }
  }

  /**
   * The friends that are already stored in this account's contacts.
   */
  public static FacebookFriend[] getCurrentFriendsOnly() throws IOException, JSONException {
    ArrayList<FacebookFriend> current = new ArrayList<FacebookFriend>();
    // Makes the full Graph request, then keeps only the friends that have a raw contact, in
    // getFriends order; 0 from getRawContactID means there is none.
    for (FacebookFriend friend : getFriends()) {
      if (SyncAdapter.getRawContactID(context.getContentResolver(), friend.getUserID()) != 0) {
        current.add(friend);
      }
    }
    return current.toArray(new FacebookFriend[current.size()]);
  }

  // The "name" of a nested object such as "hometown", or null
  static String name(JSONObject json, String key) {
    // Example: {"hometown":{"name":"Springfield, Illinois"}} gives "Springfield, Illinois"; a
    // missing object or a missing name gives null.
    JSONObject value = json.optJSONObject(key);
    return value == null ? null : value.optString("name", null);
  }

  // The entry of a list such as "statuses" whose time is the latest; Graph's times all end in
  // +0000, so they sort as text
  static JSONObject newest(JSONObject json, String key, String timeKey) {
    JSONObject list = json.optJSONObject(key);
    JSONArray data = list == null ? null : list.optJSONArray("data");
    JSONObject newest = null;
    for (int i = 0; data != null && i < data.length(); i++) {
      JSONObject item = data.optJSONObject(i);
      // The strict > keeps the first of equal times. Example: "2011-03-04T10:15:00+0000" beats
      // "2011-03-01T08:00:00+0000" at the day digits. A missing or empty list returns null.
      if (newest == null || item.optString(timeKey).compareTo(newest.optString(timeKey)) > 0) {
        newest = item;
      }
    }
    return newest;
  }

  static String read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads 4096-byte chunks until the end of the stream, then decodes all the bytes as UTF-8 at
      // once, so a character split across two chunks still decodes whole.
      for (int count; (count = in.read(buffer)) > 0;) {
        out.write(buffer, 0, count);
      }
      return out.toString("UTF-8");
    }
    finally {
      in.close();
    }
  }
}
