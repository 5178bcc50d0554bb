/*
 * Wraps an IOException from a save-all task in a Runnable that shows it in an error dialog titled
 * Save All.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

final class SaveAllErrorTask implements Runnable {
  private IOException exception;

  private SaveAllResponsesTask owner;

    SaveAllErrorTask(SaveAllResponsesTask self, IOException value)
  {
    this.owner = self;
    this.exception = value;
  }

  @Override
  public final void run()
  {
    // The dialog is parented on the source of the owner's event, which must be a Component.
    ExtendedJOptionPane.showException((Component) this.owner.event.getSource(), this.exception, "Save All", JOptionPane.ERROR_MESSAGE);
  }
}
