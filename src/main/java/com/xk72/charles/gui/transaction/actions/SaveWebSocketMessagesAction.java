/*
 * Exports each non-control WebSocket message of one transaction as its own file in a directory the
 * user picks. The file names come from a base name built from the last part of the path, or from
 * the host when that part is empty, plus a shared running counter. Before anything is written,
 * files that already exist are counted and confirmed with a single prompt. An empty selection is
 * reported as an error. Writing runs in a background SaveTransactionFilesTask under a progress
 * monitor.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util.NameUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveWebSocketMessagesAction extends AbstractAction {
    
    private final Transaction transaction;
    
    public SaveWebSocketMessagesAction(Transaction transaction) {
        super("Save WebSocket Messages…");
        this.transaction = transaction;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (transaction != null) {
            JFileChooser fileChooser = FileChooserUtils.createChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setDialogTitle("Select a directory to save into");
            fileChooser.setApproveButtonText("Select");
            int status = fileChooser.showOpenDialog((Component) actionEvent.getSource());
            if (status == JFileChooser.APPROVE_OPTION) {
                File targetDir = fileChooser.getSelectedFile();
                if (targetDir.isDirectory()) {
                    List<WebSocketMessage> webSocketMessages = transaction.getWebSocketMessages();

                    // get base name
                    String name = transaction.getPath();
                    name = name.substring(name.lastIndexOf('/') + 1);
                    if (name.isEmpty()) {
                        name = NameUtils.toFileName(transaction.getHost(), false);
                    } else if (name.length() > 32) {
                        name = NameUtils.toFileName(name.substring(0, 32), false);
                    } else {
                        name = NameUtils.toFileName(name, false);
                    }
                    
                    // construct output file mapping
                    List<ExportEntry> exportEntries = new ArrayList<>(webSocketMessages.size());
                    // firstReplace is read only when replaceCount is 1, so at that point it names
                    // the one existing file.
                    int replaceCount = 0;
                    int messageCount = 0;
                    File firstReplace = null;
                    for (WebSocketMessage wsm : webSocketMessages) {
                        // Control frames are skipped and do not advance the counter.
                        if (!wsm.getType().isControl()) {
                            String fileName;
                            // generate name
                            switch (wsm.getSource()) {
                                case CLIENT:
                                    messageCount++;
                                    fileName = messageFileName(name, messageCount, wsm);
                                    break;
                                case SERVER:
                                    messageCount++;
                                    fileName = messageFileName(name, messageCount, wsm);
                                    break;
                                default:
                                    fileName = null;
                                    break;
                            }
                            File target = new File(targetDir, fileName);
                            // Existence is checked for every target before the prompt, so one
                            // dialog covers them all.
                            if (target.exists()) {
                                replaceCount++;
                                firstReplace = target;
                            }
                            exportEntries.add(new ExportEntry(target, wsm));
                        }
                    }
                    
                    if (replaceCount > 0) {
                        // prompt dialog
                        int result;
                        if (replaceCount == 1) {
                            result = ExtendedJOptionPane.showOptionDialog((Component) actionEvent.getSource(), "A file named \"" + firstReplace.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel" }, "Replace");
                        } else {
                            result = ExtendedJOptionPane.showOptionDialog((Component) actionEvent.getSource(), replaceCount + " files already exist and will be replaced.", "Replace Existing Files", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace All", "Cancel" }, "Replace All");
                        }
                        // Only index 1, Cancel, stops the export. Any other result goes on to
                        // saving.
                        if (result == 0) {
                            // ok - continue
                        } else if (result == 1) {
                            return;
                        }
                    }
                    
                    // Checked after the prompt. The list is empty when every message is a control
                    // frame.
                    if (exportEntries.isEmpty()) {
                        ExtendedJOptionPane.showMessageDialog((Component) actionEvent.getSource(), "No messages were found to save.",
                                "Save All", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    ProgressMonitor progressMonitor = new ProgressMonitor((Component) actionEvent.getSource(), "Saving files…", "", 0, exportEntries.size());
                    BackgroundTasks.execute(new SaveTransactionFilesTask(exportEntries, progressMonitor, actionEvent));
                    
                } else {
                    ExtendedJOptionPane.showMessageDialog((Component) actionEvent.getSource(), "Invalid directory selected. Please select a directory to save into.",
                            "Save All", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    
    /**
     * Builds prefix_NNNNNN_client or _server, followed by .txt for TEXT and ENCODED_TEXT and .bin
     * otherwise. Example: prefix chat, number 7, server text message gives chat_000007_server.txt.
     * %06d pads to six digits and adds more digits after 999999.
     */
    private static String messageFileName(String prefix, int messageNumber, WebSocketMessage wsm) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append('_');
        sb.append(String.format("%06d", messageNumber));
        switch (wsm.getSource()) {
            case CLIENT:
                sb.append("_client");
                break;
            case SERVER:
                sb.append("_server");
                break;
        }
        switch (wsm.getType()) {
            case TEXT:
            case ENCODED_TEXT:
                sb.append(".txt");
                break;
            default:
                sb.append(".bin");
                break;
        }
        return sb.toString();
    }
    
}
