/*
 * Base for copy actions: a subclass builds the Transferable, and actionPerformed puts it on the
 * system clipboard or shows an error dialog if building it fails.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class CopyToClipboardAction extends AbstractAction {

  protected CopyToClipboardAction(String name) {
    super(name);
  }

  protected abstract Transferable getBody() throws IOException;

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      Transferable body = getBody();
      // A null body means there is nothing to copy, and the clipboard is left unchanged.
      if (body != null) {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        clipboard.setContents(body, null);
      }
    } catch (IOException e) {
      // The event source is cast to Component for the dialog parent, so the action must be fired
      // from a component.
      ExtendedJOptionPane.showException((Component) event.getSource(), e, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
    }
  }

}
