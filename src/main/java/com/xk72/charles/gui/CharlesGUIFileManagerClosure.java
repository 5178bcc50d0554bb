/*
 * Open action for the file manager window. It shows a multi-select file chooser with the window's
 * ten per-type filters plus one combined filter, then passes the chosen files to openFiles. The
 * combined filter is built from every type filter's extensions, added first and selected, so the
 * dialog starts out showing all supported types. Any exception from opening is printed and
 * reported in an error dialog over the active window instead of being propagated.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.actions.CharlesAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.util.NameUtils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class CharlesGUIFileManagerClosure extends CharlesAction {
  final FileManagerWindow fileManager;

  CharlesGUIFileManagerClosure(FileManagerWindow fm, String text, String tooltip) {
    super(text, tooltip);
    fileManager = fm;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JFileChooser fc = FileChooserUtils.createChooser();
    // Union of the ten per-type extension lists; a file that matches any one of the types passes
    // this filter.
    ExtensionFileFilter allFilter = new ExtensionFileFilter();
    allFilter.addExtensions(fileManager.sessionFilter.getExtensions());
    allFilter.addExtensions(fileManager.xmlFilter.getExtensions());
    allFilter.addExtensions(fileManager.harFilter.getExtensions());
    allFilter.addExtensions(fileManager.jsonFilter.getExtensions());
    allFilter.addExtensions(fileManager.textFilter.getExtensions());
    allFilter.addExtensions(fileManager.csvFilter.getExtensions());
    allFilter.addExtensions(fileManager.pemFilter.getExtensions());
    allFilter.addExtensions(fileManager.p12Filter.getExtensions());
    allFilter.addExtensions(fileManager.jarFilter.getExtensions());
    allFilter.addExtensions(fileManager.configFilter.getExtensions());
    allFilter.setDescription("All Available");
    allFilter.hideExtensions();
    fc.addChoosableFileFilter(allFilter);
    fc.addChoosableFileFilter(fileManager.sessionFilter);
    fc.addChoosableFileFilter(fileManager.xmlFilter);
    fc.addChoosableFileFilter(fileManager.harFilter);
    fc.addChoosableFileFilter(fileManager.jsonFilter);
    fc.addChoosableFileFilter(fileManager.textFilter);
    fc.addChoosableFileFilter(fileManager.csvFilter);
    fc.addChoosableFileFilter(fileManager.pemFilter);
    fc.addChoosableFileFilter(fileManager.p12Filter);
    fc.addChoosableFileFilter(fileManager.jarFilter);
    fc.addChoosableFileFilter(fileManager.configFilter);
    // Selecting the combined filter after adding it makes it the active choice when the dialog
    // opens, and the per-type filters stay in the chooser's list.
    fc.setFileFilter(allFilter);
    fc.setMultiSelectionEnabled(true);
    // The dialog is parented to whichever window is active; cancelling or closing it returns
    // something other than APPROVE_OPTION, and then nothing is opened.
    if (fc.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
      try {
        // With multi-selection on, getSelectedFiles returns every chosen file, so several files
        // reach openFiles in one call.
        fileManager.openFiles(fc.getSelectedFiles());
      }
      catch (Exception e) {
        e.printStackTrace();
        ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
          "Charles could not open this file due to the following error: " + NameUtils.describe(e), "Open Failed", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
