/*
 * Request-side split panel: it passes the title "Request", both tab lists and false to
 * TransactionSplitPanel, supplies its own divider key, and reports view flags 1.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class RequestSplitPanel extends TransactionSplitPanel {

    public RequestSplitPanel(List<TransactionViewer> firstTabs, List<TransactionViewer> secondTabs) {
        super("Request", firstTabs, secondTabs, false);
    }

    @Override
    protected final String getDividerKey() {
        return "TransactionViewPanel.requestSplitPane.dividerLocation";
    }

    @Override
    protected final int getViewFlags() {
        return 1;
    }
}
