/*
 * Base class for the sync tests. Before each test it registers ContactsProvider for the contacts
 * authority, has GraphServer serve a temporary copy of the friends file and points the app's
 * settings at that server; after each test it stops both. A subclass runs sync(), can change the
 * copy with editFriends and sync again, and then reads the results with value() and count(). The
 * server reads the copy again on every request, so an edit takes effect at the next sync without
 * restarting anything.
 */
package org.tornerex.program.android.sync.facebook;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.facebook.sync.SyncAdapter;

import contacts.ContactsProvider;
import graph.GraphServer;

/**
 * The contacts stand-in and the Graph stand-in, serving a copy of stubs/graph/friends.json, with
 * the token that the sign-in stores; sync() does the sync framework's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestCase {

  Context context;
  ContentResolver resolver;
  File friendsFile;
  GraphServer graph;
  ContactsProvider contacts;
  Account account = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);

  @Before
  public void startStandIns() throws Exception {
    // The default zone is fixed to UTC so that any date or time text made with the default zone is
    // the same on every machine.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    context = RuntimeEnvironment.getApplication();
    resolver = context.getContentResolver();
    contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    friendsFile = File.createTempFile("friends", ".json");
    // Tests edit a temporary copy rather than stubs/graph/friends.json itself, so every test
    // starts from the same friends; the path is relative to the directory the tests run in.
    Files.copy(Paths.get("stubs/graph/friends.json"), friendsFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    graph = new GraphServer(friendsFile);
    // The server took a free port, so its address is known only once it has started. The token
    // lets /me/friends pass the server's oauth_token check.
    Settings.set("GraphUrl", graph.getUrl());
    Settings.set("OAuth2AccessToken", "friend-token");
  }

  @After
  public void stopStandIns() {
    // Closing the provider's in-memory database drops every contact, so no test sees rows written
    // by another.
    graph.stop();
    friendsFile.delete();
    contacts.shutdown();
  }

  SyncResult sync() {
    SyncResult result = new SyncResult();
    // onPerformSync runs on the test's own thread, so the sync has finished when this returns. The
    // null goes in as the provider-client argument, and the caller inspects the returned
    // SyncResult.
    new SyncAdapter(context, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, result);
    return result;
  }

  void editFriends(String from, String to) throws Exception {
    // This is plain text replacement over the whole file: every occurrence of from changes, and
    // nothing changes if from is absent, so from should be unique in the file.
    String friends = new String(Files.readAllBytes(friendsFile.toPath()), StandardCharsets.UTF_8);
    Files.write(friendsFile.toPath(), friends.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }

  /** The column of the friend's row of that mime type, or null when there is no such row. */
  String value(long userId, String mimetype, String column) {
    // The raw contact is found with the adapter's own lookup by user id, so this reads the same
    // row the adapter would find.
    long rawContactId = SyncAdapter.getRawContactID(resolver, userId);
    Cursor c = resolver.query(Data.CONTENT_URI, new String[] { column }, "raw_contact_id=? AND mimetype=?",
        new String[] { String.valueOf(rawContactId), mimetype }, null);
    try {
      // When several rows match, only the first is read.
      return c.moveToFirst() ? c.getString(0) : null;
    }
    finally {
      c.close();
    }
  }

  int count(android.net.Uri uri, String selection) {
    Cursor c = resolver.query(uri, null, selection, null, null);
    try {
      // A null selection counts every row at that address.
      return c.getCount();
    }
    finally {
      c.close();
    }
  }
}
