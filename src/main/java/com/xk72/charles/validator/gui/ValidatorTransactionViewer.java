/*
 * Tree-table panel that shows one ValidatorTransaction as Name and Value rows: URL, status,
 * content type, an optional failure row, and warnings and errors with one child per message.
 * showNodes() refreshes every row from the first node on each call and rebuilds the message
 * children. It also inserts or removes the failure row depending on whether an exception is
 * stored, firing the matching model events.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.util.NameUtils;

public final class ValidatorTransactionViewer extends GeneralPanel {
    private DefaultTreeTableNode urlNode;
    private DefaultTreeTableNode statusNode;
    private DefaultTreeTableNode contentTypeNode;
    private DefaultTreeTableNode failureNode;
    private DefaultTreeTableNode warningsNode;
    private DefaultTreeTableNode errorsNode;

    public ValidatorTransactionViewer() {
        treeModel.addColumn("Name");
        treeModel.addColumn("Value", String.class);

        // All six rows are added up front, including Failure; the first showNodes() call on a
        // transaction without an exception removes it again.
        urlNode = new DefaultTreeTableNode("URL");
        statusNode = new DefaultTreeTableNode("Status");
        contentTypeNode = new DefaultTreeTableNode("Content-Type");
        failureNode = new DefaultTreeTableNode("Failure");
        warningsNode = new DefaultTreeTableNode("Warnings");
        errorsNode = new DefaultTreeTableNode("Errors");

        root.add(urlNode);
        root.add(statusNode);
        root.add(contentTypeNode);
        root.add(failureNode);
        root.add(warningsNode);
        root.add(errorsNode);
    }

    @Override
    public final void clearContent() {
    }

    @Override
    public final void showNodes(ModelNode nodes[]) {
        // Only the first node is shown; the array must hold at least one ValidatorTransaction.
        ValidatorTransaction transaction = (ValidatorTransaction)nodes[0];
        urlNode.setValue(transaction.toString());
        // A source with no response header, or one without a Content-Type, shows "-".
        if (transaction.getSource().getResponseHeader() != null) {
            contentTypeNode.setValue(BodyUtils.contentTypeOrDefault(transaction.getSource().getResponseHeader(), "-"));
        }
        else {
            contentTypeNode.setValue("-");
        }
        // The status reads "Waiting" until complete, then "Failed", "Valid" or "Invalid". A
        // failure from a non-200 reply shows "Failed" although no exception, and so no failure
        // row, exists.
        if (transaction.isComplete()) {
            if (!transaction.isFailed()) {
                statusNode.setValue(transaction.isValid() ? "Valid" : "Invalid");
            }
            else {
                statusNode.setValue("Failed");
            }
        }
        else {
            statusNode.setValue("Waiting");
        }

        warningsNode.setValue(transaction.getWarningCount());
        errorsNode.setValue(transaction.getErrorCount());

        // Children are cleared before being re-added so that repeated calls for a refreshing
        // transaction do not pile up duplicate message rows.
        warningsNode.removeAllChildren();
        errorsNode.removeAllChildren();

        if (transaction.getWarnings() != null && !transaction.getWarnings().isEmpty()) {
            for (final ValidatorMessage message : transaction.getWarnings()) {
                DefaultTreeTableNode messageNode = createMessageNode(message);
                warningsNode.add(messageNode);
            }
        }

        if (transaction.getErrors() != null && !transaction.getErrors().isEmpty()) {
            for (final ValidatorMessage message : transaction.getErrors()) {
                DefaultTreeTableNode messageNode = createMessageNode(message);
                errorsNode.add(messageNode);
            }
        }

        boolean hasFailure = false;
        if (transaction.getException() != null) {
            hasFailure = true;

            Exception exception = transaction.getException();
            // These two exception types show only their message text; any other goes through
            // NameUtils.describe.
            if (exception instanceof ProxyException || exception instanceof RemoteServerClosedConnectionException) {
                failureNode.setValue(exception.getMessage());
            }
            else {
                failureNode.setValue(NameUtils.describe(exception));
            }
        }

        treeModel.beginUpdate();

        treeModel.endUpdate();

        // When needed, the failure row is placed directly after Status; otherwise it is removed at
        // its current index. Checking membership first keeps repeated calls from inserting it
        // twice or removing a row that is absent.
        if (hasFailure) {
            if (!root.contains(failureNode)) {
                root.insertChildAfter(failureNode, statusNode);
                treeModel.fireNodesInserted(new Object[] {root}, new Object[] {failureNode});
            }
        }
        else {
            int failureNodeIndex = root.indexOf(failureNode);
            if (failureNodeIndex != -1) {
                root.remove(failureNodeIndex);
                treeModel.fireNodesRemoved(new Object[] {root}, new int[] {failureNodeIndex}, new Object[] {failureNode});
            }
        }
    }

    private static DefaultTreeTableNode createMessageNode(final ValidatorMessage message) {
        String name;
        if (message.getLine() != null) {
            name = "Line " + message.getLine() + (message.getCol() != null ? " Col " + message.getCol() : "");
        }
        else {
            name = "General";
        }
        DefaultTreeTableNode messageNode = new DefaultTreeTableNode(name, message);
        messageNode.setUserObject(message);
        return messageNode;
    }
}
