/*
 * Runnable posted to the event dispatch thread that tells the user no response was saved, using
 * the save task's event source as the dialog's parent.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Component;

final class NoResponsesMessage implements Runnable {
  private SaveAllResponsesTask task;

  NoResponsesMessage(final SaveAllResponsesTask parent) {
    task = parent;
  }

  @Override
  public final void run() {
    ExtendedJOptionPane.showMessage((Component)task.event.getSource(), "No responses were found to save.", "Save All", 0);
  }
}
