/*
 * Response counterpart of RequestSplitPanel: it makes the same superclass call with the title
 * "Response", uses a divider key distinct from the request side's, and reports view flags 2.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class ResponseSplitPanel extends TransactionSplitPanel {

    public ResponseSplitPanel(List<TransactionViewer> firstTabs, List<TransactionViewer> secondTabs) {
        super("Response", firstTabs, secondTabs, false);
    }

    @Override
    protected final String getDividerKey() {
        return "TransactionViewPanel.responseSplitPane.dividerLocation";
    }

    @Override
    protected final int getViewFlags() {
        return 2;
    }
}
