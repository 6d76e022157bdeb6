/*
 * A callback with a single method, so a lambda can implement it.
 */
package org.tornerex.android.event;

/**
 * Told the running count of bytes transferred so far.
 */
public interface WSProgressInterface {

  void onProgressChanged(long transferred);
}
