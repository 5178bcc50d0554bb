/*
 * Shows the given IOException in an error dialog titled Save All, parented on the source component
 * of the save task's action event; it is posted with invokeLater.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.io.IOException;

final class SaveErrorMessage implements Runnable {
  private IOException exception;
  private SaveTransactionFilesTask task;

  SaveErrorMessage(final SaveTransactionFilesTask parent, final IOException io) {
    task = parent;
    exception = io;
  }

  @Override
  public final void run() {
    ExtendedJOptionPane.showError((Component)task.event.getSource(), exception, "Save All", 0);
  }
}
