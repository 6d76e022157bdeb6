/*
 * A single-method callback; WSViewClickableListener calls it and drops the boolean it returns.
 */
package org.tornerex.android.event;

import android.view.View;

/**
 * Receives the clicks that a WSViewClickableListener hands on; returns whether the view was handled.
 */
public interface WSViewClickableInterface {

  boolean onClick(View v);
}
