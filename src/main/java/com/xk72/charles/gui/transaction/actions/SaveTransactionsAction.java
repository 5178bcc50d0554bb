/*
 * Saves the decoded response bodies of the selected transactions into a directory tree inside a
 * folder the user picks. actionPerformed finds the nearest ancestor shared by all selected nodes
 * and gathers completed 2xx transactions with collectTransactions. It then gives each transaction
 * a relative path from buildFolderPath. When two transactions map to the same path, query strings
 * are added through withQuery; clashes that remain are settled by a Save Last, Save First or Save
 * All choice, asked once. The ordered file list and the file-to-transaction map then go to a
 * background SaveAllResponsesTask with a progress monitor.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.util.FileNameParts;
import com.xk72.util.NameUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveTransactionsAction extends AbstractAction {
    
    private final ModelNode[] nodes;
    
    public SaveTransactionsAction(ModelNode node) {
        this(new ModelNode[] { node });
    }
    
    public SaveTransactionsAction(ModelNode[] nodes) {
        super("Save All…");
        this.nodes = nodes;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (nodes != null && nodes.length > 0) {
            // Finds the common root. It starts at the first node's parent and climbs while any
            // other node is not under it. Example: with host/a/x and host/b/y, root starts as
            // host/a; y is not under it, so root moves up to host, which holds both. If no shared
            // ancestor exists, root ends as null, and buildFolderPath then walks each node up to
            // the top.
            ModelNode root = nodes[0].getParent();
            aloop:
            while (root != null) {
                for (int i = 1; i < nodes.length; i++) {
                    ModelNode n = nodes[i];
                    ModelNode p = root;
                    // Climbs from the node until it reaches the candidate root, or runs past the
                    // top and becomes null, which means the node is outside the root.
                    while (n != p && n != null) {
                        n = n.getParent();
                    }
                    if (n == null) {
                        root = root.getParent();
                        continue aloop;
                    }
                }
                // Reached only when every other node has the current root as an ancestor or is the
                // root itself.
                break;
            }
            
            List<Transaction> allTransactions = new ArrayList<>();
            // Serves as a visited set. A node picked directly and also reached through a selected
            // Path is collected only once.
            Map<ModelNode, Boolean> allChildren = new HashMap<>();
            for (ModelNode n : nodes) {
                collectTransactions(allTransactions, allChildren, n);
            }
            
            try {
                JFileChooser fileChooser = FileChooserUtils.createChooser();
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setDialogTitle("Select a directory to save into");
                fileChooser.setApproveButtonText("Select");
                int status = fileChooser.showOpenDialog((Component) actionEvent.getSource());
                if (status == JFileChooser.APPROVE_OPTION) {
                    File targetDir = fileChooser.getSelectedFile();
                    if (targetDir.isDirectory()) {
                        List<File> targetFiles = new ArrayList<>();
                        Map<File, Transaction> targetFilesMap = new HashMap<>();
                        int replaceMode = 0;
                        for (Transaction transaction : allTransactions) {
                            // Transactions with no decoded response body get no file and do not
                            // count toward the progress total.
                            if (transaction.getDecodedResponseBody() != null) {
                                String folderPath = buildFolderPath(root, transaction);
                                File file = new File(targetDir, folderPath);
                                if (!targetFilesMap.containsKey(file)) {
                                    targetFiles.add(file);
                                    targetFilesMap.put(file, transaction);
                                } else {
                                    // The path is already claimed. The first holder is moved to a
                                    // name that includes its query. The plain key stays in the map
                                    // with a null value, so a later transaction without a query
                                    // can claim it while containsKey still routes later clashes
                                    // here. A null firstTransaction means the first holder was
                                    // already moved.
                                    Transaction firstTransaction = targetFilesMap.get(file);
                                    if (firstTransaction != null && firstTransaction.getQuery() != null) {
                                        // rename the first transaction's file to include its query string
                                        File firstTransactionFile = new File(targetDir, withQuery(folderPath, firstTransaction));
                                        // Replaces the entry in place, so the list keeps the order
                                        // in which paths were first claimed.
                                        targetFiles.set(targetFiles.indexOf(file), firstTransactionFile);
                                        targetFilesMap.put(firstTransactionFile, firstTransaction);
                                        targetFilesMap.put(file, null);
                                    }
                                    if (transaction.getQuery() != null) {
                                        // rename the transaction file to avoid clashing with a transaction without a query string
                                        file = new File(targetDir, withQuery(folderPath, transaction));
                                    }
                                    // get returns null both for a path that was never used and for
                                    // a plain path freed above, so either one can be claimed.
                                    if (targetFilesMap.get(file) == null) {
                                        targetFiles.add(file);
                                        targetFilesMap.put(file, transaction);
                                    } else {
                                        // replaceMode 0 means the user has not been asked yet. The
                                        // answer is kept, so the dialog appears at most once per
                                        // save. Save Last becomes 1, Save First becomes 2, Save
                                        // All becomes 3. Cancel or any other result returns before
                                        // anything is written.
                                        if (replaceMode == 0) {
                                            int result = ExtendedJOptionPane.showOptionDialog((Component) actionEvent.getSource(), "Multiple responses for the same file exist.\"" + file.getAbsolutePath() + "\" already exists.", "Duplicate Responses", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Save Last", "Save First", "Save All", "Cancel" }, "Save Last");
                                            if (result == 0) {
                                                replaceMode = 1;
                                            } else if (result == 1) {
                                                replaceMode = 2;
                                            } else if (result == 2) {
                                                replaceMode = 3;
                                            } else {
                                                return;
                                            }
                                        }
                                        switch (replaceMode) {
                                            case 1:
                                                // replace
                                                targetFilesMap.put(file, transaction);
                                                break;
                                            case 2:
                                                // keep first
                                                break;
                                            case 3:
                                                // suffix
                                                String name = file.getName();
                                                String extension = FileNameParts.extension(name);
                                                String base = FileNameParts.stripExtension(name);
                                                int suffix = 1;
                                                while (targetFilesMap.containsKey(file)) {
                                                    file = new File(file.getParentFile(), base + suffix + extension);
                                                    suffix++;
                                                }
                                                targetFiles.add(file);
                                                targetFilesMap.put(file, transaction);
                                        }
                                    }
                                }
                            }
                        }
                        // The monitor's maximum is the number of files to write. The task walks
                        // targetFiles in order and looks up each file's transaction in the map.
                        ProgressMonitor progressMonitor = new ProgressMonitor((Component) actionEvent.getSource(), "Saving files…", "", 0, targetFiles.size());
                        BackgroundTasks.execute(new SaveAllResponsesTask(targetFiles, progressMonitor, targetFilesMap, actionEvent));
                    } else {
                        ExtendedJOptionPane.showMessageDialog((Component) actionEvent.getSource(), "Invalid directory selected. Please select a directory to save into.",
                                "Save All", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } catch (IOException e) {
                ExtendedJOptionPane.showErrorDialog((Component) actionEvent.getSource(), e, "Save All", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Recurses into the children of Path nodes. A Transaction is added only if it is COMPLETE and
     * its response status divided by 100 equals 2, so 204 is kept and 304 or 404 are dropped.
     * Other node kinds are marked visited but add nothing.
     */
    private static void collectTransactions(List<Transaction> transactions, Map<ModelNode, Boolean> allChildren, ModelNode node) {
        if (!allChildren.containsKey(node)) {
            allChildren.put(node, Boolean.TRUE);
            if (node instanceof Path) {
                for (ModelNode child : ((Path) node).getChildren()) {
                    collectTransactions(transactions, allChildren, child);
                }
            } else if (node instanceof Transaction) {
                Transaction transaction = (Transaction) node;
                if (transaction.getStatus() == ProxyEventStatus.COMPLETE) {
                    if (transaction.getResponseStatus() / 100 == 2) {
                        transactions.add(transaction);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the relative path by climbing from the node to root and prepending one segment per
     * level; root itself adds nothing. A transaction gives its fileNameFor name, or index.html
     * when that name is empty, cut to 200 characters. A host gives its name, plus _port when the
     * port is not -1, followed by a slash. Host is tested before Path, so a node that is both
     * takes the host form.
     */
    private static String buildFolderPath(ModelNode root, ModelNode node) {
        StringBuffer sb = new StringBuffer();
        while (node != root) {
            if (node instanceof Transaction) {
                String name = SaveBodyAction.fileNameFor((Transaction) node);
                if (name.length() == 0) {
                    name = "index.html";
                }
                if (name.length() > 200) {
                    name = name.substring(0, 200);
                }
                sb.insert(0, name);
            } else if (node instanceof Host) {
                Host host = (Host) node;
                sb.insert(0, NameUtils.toFileName(host.getHostName() + (host.getPort() != -1 ? "_" + host.getPort() : "") + "/", true));
            } else if (node instanceof Path) {
                sb.insert(0, NameUtils.toFileName(((Path) node).getPathName() + "/", true));
            }
            node = node.getParent();
        }
        return sb.toString();
    }
    
    /**
     * Appends the query, made into a file name, to the whole relative path. The combined string,
     * folders included, is cut to 200 characters.
     */
    private static String withQuery(String path, Transaction transaction) {
        path += NameUtils.toFileName("?" + transaction.getQuery(), false);
        if (path.length() > 200) {
            return path.substring(0, 200);
        }
        return path;
    }
    
}
