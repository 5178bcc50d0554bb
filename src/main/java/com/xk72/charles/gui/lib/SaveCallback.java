/*
 * Connects a SavableJPanel to the save-file selection flow. It offers the panel's current file as
 * the default, or none when suppressFile is set. It lets the panel approve the chosen file, stores
 * the result on the panel, and then writes it.
 */
package com.xk72.charles.gui.lib;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import com.xk72.charles.gui.utils.FileSelection;

final class SaveCallback implements FileSelection {

  private boolean suppressFile;
  private SavableJPanel panel;

  SaveCallback(SavableJPanel panel, boolean suppressFile) {
    this.panel = panel;
    this.suppressFile = suppressFile;
  }

  @Override
  public final File getSelectedFile() {
    if (suppressFile) {
      return null;
    }
    return panel.file;
  }

  @Override
  public final FileFilter getFilter() {
    return null;
  }

  @Override
  public final File findFile(File file, FileFilter filter) {
    return panel.approveFile(file, filter);
  }

  @Override
  public final void handleFile(File file) {
    panel.setFile(file);
  }

  @Override
  public final void processFile(File file, FileFilter filter) throws IOException {
    panel.saveToFile(file);
    // The dirty flag is cleared only after saveToFile returns, so an IOException during writing
    // leaves the panel marked dirty.
    panel.setDirty(false);
  }

}
