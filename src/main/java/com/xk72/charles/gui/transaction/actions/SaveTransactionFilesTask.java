/*
 * Exports a list of ExportEntry pairs, writing each WebSocket message's content to its file in
 * list order while the progress monitor shows the count and file name. Cancelling is checked
 * before each entry, so a write in progress always finishes. The first IOException stops the run
 * and is reported on the event dispatch thread; the monitor is closed in every case.
 */
package com.xk72.charles.gui.transaction.actions;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveTransactionFilesTask implements Runnable {
    private List files;
    private ProgressMonitor monitor;
    final ActionEvent event;

    SaveTransactionFilesTask(final List files, final ProgressMonitor monitor, final ActionEvent event) {
        this.files = files;
        this.monitor = monitor;
        this.event = event;
    }

    @Override
    public final void run() {
        int count = 0;

        try {
            for (final Object o : this.files) {
                if (this.monitor.isCanceled()) {
                    break;
                }
                final ExportEntry entry = (ExportEntry) o;
                this.monitor.setProgress(++count);
                this.monitor.setNote(entry.file.getName());

                byte[] message;
                // A message with no content still produces a file, just an empty one.
                if ((message = entry.message.getContent()) == null) {
                    message = new byte[0];
                }
                // Append set to false overwrites any existing file without asking.
                try (FileOutputStream fos = new FileOutputStream(entry.file, false)) {
                    fos.write(message);
                }
                // When the message has an end time, the file's modified time is set to it.
                if (entry.message.getEnd() != null) {
                    entry.file.setLastModified(entry.message.getEnd().getTime());
                }
            }
        } catch (IOException io) {
            SwingUtilities.invokeLater(new SaveErrorMessage(this, io));
        } finally {
            this.monitor.close();
        }
    }
}
