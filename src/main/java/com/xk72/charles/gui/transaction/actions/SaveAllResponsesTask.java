/*
 * Writes the decoded response body of each transaction to its chosen file in list order, showing
 * progress and the transaction's file name on a progress monitor and stopping when the user
 * cancels. The map links each target file to its transaction. An existing file prompts a replace
 * dialog unless Replace All was picked earlier. Errors, and the case where nothing was written,
 * are reported afterwards on the event dispatch thread by separate runnables that read this task's
 * event.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveAllResponsesTask implements Runnable {
  private List files;
  private ProgressMonitor monitor;
  private Map transactions;
  final ActionEvent event;

  SaveAllResponsesTask(final List files, final ProgressMonitor monitor, final Map transactions, final ActionEvent event) {
    this.files = files;
    this.monitor = monitor;
    this.transactions = transactions;
    this.event = event;
  }

  @Override
  public final void run() {
    int count = 0;
    int fileProgress = 0;

    boolean replaceAll = false;

    try {
      final Iterator iterator = files.iterator();
      while (iterator.hasNext() && !monitor.isCanceled()) {
        final File file = (File)iterator.next();
        final Transaction transaction = (Transaction)transactions.get(file);

        // count advances for every file visited, skipped ones included, while fileProgress counts
        // only files actually written.
        ++count;
        monitor.setProgress(count);
        monitor.setNote(transaction.getFileName());

        // Options: 0 = Replace All, 1 = Replace, 2 = Skip, 3 = Cancel
        if (!replaceAll && file.exists()) {
          final int result = ExtendedJOptionPane.showOptions((Component)event.getSource(), "A file named \"" + file.getAbsolutePath() + "\" already exists.", "Replace Existing File", 1, 2, null, new String[] { "Replace All", "Replace", "Skip", "Cancel" }, "Replace All");
          // Replace (1) falls through to the write below; Replace All also stops further prompts
          // for the rest of the run.
          if (result == 0)
            replaceAll = true;
          else if (result == 2)
            continue;
          else if (result == 3)
            break;
        }

        final byte[] body = transaction.getDecodedResponseBody();
        // Missing parent directories are created first so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
          fos.write(body);

          fos.flush();
        }

        ++fileProgress;
      }
    }
    catch (IOException io) {
      // An IOException ends the whole run; files after the failing one are not written.
      SwingUtilities.invokeLater(new SaveAllErrorTask(this, io));
    }
    finally {
      monitor.close();
    }

    // Zero written files, for example every existing file skipped or Cancel at the first prompt,
    // shows the no-responses message.
    if (fileProgress == 0)
      SwingUtilities.invokeLater(new NoResponsesMessage(this));
  }
}
