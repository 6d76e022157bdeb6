/*
 * Collects ContentProviderOperation objects in memory and applies them as one batch against the
 * contacts provider authority. Callers queue operations with add, may check size or discard them
 * with clear, and then call execute. Because execute empties the queue whether the batch succeeds
 * or throws, the same instance can be reused for the next round.
 */
package org.tornerex.program.android.sync.facebook;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;

public class BatchOperation {

  // ***************************************************************************
  // ** Member Variables
  // ***************************************************************************

  ContentResolver contentResolver;

  /**
   * Pending operations, kept in the order they were added; applyBatch runs them in that order, so
   * back-references between operations rely on it.
   */
  ArrayList<ContentProviderOperation> contentOperations;

  // ***************************************************************************
  // ** Constructor
  // ***************************************************************************
  public BatchOperation(Context context, ContentResolver resolver) {
    contentResolver = resolver;
    contentOperations = new ArrayList<ContentProviderOperation>();
  }

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************
  public void add(ContentProviderOperation cpo) {
    contentOperations.add(cpo);
  }

  public void execute() {
    // An empty queue returns without calling the provider at all.
    if (contentOperations.size() == 0) {
      return;
    }

    // Apply all the queued operations as one batch; a failure goes on to the caller
    try {
      contentResolver.applyBatch("com.android.contacts", contentOperations);
    }
    catch (Throwable e) {
      // The checked exceptions of applyBatch, such as RemoteException and
      // OperationApplicationException, are wrapped so that callers need not declare them.
      throw new RuntimeException(e);
    }
    finally {
      // A failed batch is dropped too, rather than kept for a retry.
      contentOperations.clear();
    }
  }
  
  public void clear(){
    contentOperations.clear();
  }
  
  public int size(){
    return contentOperations.size();
  }

}
