/*
 * Adapts Android's View.OnClickListener to WSViewClickableInterface, with the handler fixed when
 * the listener is built.
 */
package org.tornerex.android.event.listener;

import android.view.View;

import org.tornerex.android.event.WSViewClickableInterface;

/**
 * Hands each click on to the WSViewClickableInterface it was built with.
 */
public class WSViewClickableListener implements View.OnClickListener {

  WSViewClickableInterface clickable;

  public WSViewClickableListener(WSViewClickableInterface clickable) {
    this.clickable = clickable;
  }

  @Override
  public void onClick(View v) {
    // OnClickListener.onClick returns void, so the handler's result is not passed on.
    clickable.onClick(v);
  }
}
