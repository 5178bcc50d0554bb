/*
 * Import action for the file manager window. It builds the same chooser as the open action: ten
 * per-type filters plus a combined filter that is added first and preselected, with
 * multi-selection on. Approved selections go to importFiles. A failure is logged as a warning on
 * the window's shared logger, and the exception's description alone is shown in an error dialog
 * titled Import Failed.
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

class CharlesGUIFileManagerClosure2 extends CharlesAction {
  final FileManagerWindow fileManager;

  CharlesGUIFileManagerClosure2(FileManagerWindow fm, String text, String tooltip) {
    super(text, tooltip);
    fileManager = fm;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JFileChooser fc = FileChooserUtils.createChooser();
    // Collects every type filter's extensions, so a file of any supported type is visible under
    // the default choice.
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
    // Makes the combined filter the starting choice; the user can still narrow the list to a
    // single type.
    fc.setFileFilter(allFilter);
    fc.setMultiSelectionEnabled(true);
    // Only an approved dialog leads to an import; cancel or close returns without touching the
    // window.
    if (fc.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
      try {
        fileManager.importFiles(fc.getSelectedFiles());
      }
      catch (Exception e) {
        // Unlike the open action, the failure goes to the logger rather than to standard error,
        // and the dialog shows the description with no extra wording.
        FileManagerWindow.logger.warn("Import Failed", e);
        ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), NameUtils.describe(e), "Import Failed", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
