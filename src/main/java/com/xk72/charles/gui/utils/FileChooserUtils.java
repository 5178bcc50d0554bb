/*
 * Keeps one shared file chooser for the application and runs save dialogs on it. getFileChooser
 * creates the chooser on first use, opening it in the configured current directory when that
 * directory exists. Every call clears filters, title, button text and selection settings, so one
 * caller's setup does not carry into the next. showNamedSaveDialog either uses a file already
 * chosen in the FileSelection or loops on the save dialog until the user cancels or accepts a
 * file. It then writes the file atomically through a FilteredFileVisitor and passes it to
 * handleFile.
 */
package com.xk72.charles.gui.utils;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.util.FileNameParts;
import com.xk72.util.FileUtils;
import com.xk72.util.NameUtils;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileChooserUtils {
  private static final Logger log = LoggerFactory.getLogger("com.xk72.charles.gui.lib.FileChooserUtil");

  /**
   * Created lazily and reused for later dialogs rather than rebuilt each time.
   */
  private static JFileChooser fileChooser;

  public static JFileChooser getFileChooser() {
    if (fileChooser == null) {
      String directoryPath;
      File preferredDirectory;

      // Falls back to the default chooser when no directory is configured or the configured path
      // no longer exists.
      if ((directoryPath = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory()) == null || !(preferredDirectory = new File(directoryPath)).exists())
        preferredDirectory = null;

      fileChooser = preferredDirectory != null ? new JFileChooser(preferredDirectory) : new JFileChooser();
    }

    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.resetChoosableFileFilters();
    fileChooser.setDialogTitle(null);
    fileChooser.setApproveButtonText(null);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);

    return fileChooser;
  }

  /**
   * Returns the chooser without resetting it, and returns null if getFileChooser has never been
   * called.
   */
  public static JFileChooser getCachedFileChooser() {
    return fileChooser;
  }

  public static boolean showSaveDialog(final JFileChooser fileChooser, final FileSelection fileSelection) {
    return showNamedSaveDialog(fileChooser, null, fileSelection);
  }

  public static boolean showNamedSaveDialog(final JFileChooser fileChooser, final String fileName, final FileSelection fileSelection) {

    if (fileName != null) {
      // Prefill the file name where the look and feel's chooser UI offers setFileName
      final FileChooserUI ui;

      ui = fileChooser.getUI();

      try {
        // setFileName is looked up by reflection because it is not part of FileChooserUI. Any
        // failure leaves the name field as it is, and the dialog still opens.
        ui.getClass().getMethod("setFileName", String.class).invoke(ui, fileName);
      } catch (final NoSuchMethodException e) {
      } catch (final SecurityException e) {
      } catch (final IllegalAccessException e) {
      } catch (final IllegalArgumentException e) {
      } catch (final InvocationTargetException e) {
      }
    }

    File file;
    FileFilter fileFilter;

    file = fileSelection.getSelectedFile();
    fileFilter = fileSelection.getFilter();

    // If the FileSelection already holds a file, the dialog is skipped and that file is written
    // with the FileSelection's own filter.
    if (file == null) {
      // The loop ends when the dialog is cancelled, when it returns no file, or when a file passes
      // the checks below and reaches the break.
      while (fileChooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION && (file = fileChooser.getSelectedFile()) != null) {
        fileFilter = fileChooser.getFileFilter();

        file = fileSelection.findFile(file, fileFilter);
        // A name with no extension gets the selected filter's primary extension, so "trace" under
        // a filter whose primary extension is "xml" becomes "trace.xml". If no extension filter is
        // selected, the user is asked to pick a type and the dialog opens again.
        if (FileNameParts.getExtension(file.getName()).isEmpty()) {
          if (fileFilter instanceof ExtensionFileFilter) {
            file = new File(file.getParentFile(), file.getName() + "." + ((ExtensionFileFilter)fileFilter).getPrimaryExtension());
          } else {
            ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Please choose a file type and try again.", "Save Failed", JOptionPane.ERROR_MESSAGE);
            continue;
          }
        } else if (!(fileFilter instanceof ExtensionFileFilter)) {
          // When the typed name has an extension but the selected filter is not an extension
          // filter, the first choosable filter with that primary extension is used instead. The
          // match is case-sensitive, so "XML" does not match "xml"; with no match, the selected
          // filter is kept.
          final String extension = FileNameParts.getExtension(file.getName());

          for (final FileFilter currentFileFilter : fileChooser.getChoosableFileFilters())
            if (currentFileFilter instanceof ExtensionFileFilter && extension.equals(((ExtensionFileFilter)currentFileFilter).getPrimaryExtension())) {
              fileFilter = currentFileFilter;
              break;
            }
        }

        // YES_OPTION equals 0, the position of "Replace" in the option list. A file that does not
        // exist, or a confirmed replace, ends the loop; "Cancel" shows the dialog again.
        if (!file.exists() || ExtendedJOptionPane.showOptions(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "A file named \"" + file.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel" }, "Replace") == JOptionPane.YES_OPTION)
          break;
      }

      if (file == null)
        return false;
    }

    try {
      FileUtils.writeAtomically(file, new FilteredFileVisitor(fileSelection, fileFilter));
      fileSelection.handleFile(file);
    } catch (final Exception e) {
      log.warn(e.toString(), e);
      ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), NameUtils.describe(e), "Save Failed", JOptionPane.ERROR_MESSAGE);
    }

    return false;
  }
}
