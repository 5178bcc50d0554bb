/*
 * Response-side combined panel. The two-list constructor lets the superclass choose the default
 * viewer and passes false; the three-argument one names the default and passes true. getModel
 * returns 2, which setNodes hands to the switcher.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class ResponseCombinedPanel extends TransactionCombinedPanel {

    public ResponseCombinedPanel(List<TransactionViewer> commonTabs, List<TransactionViewer> uniqueTabs) {
        super("Response", commonTabs, uniqueTabs, false);
    }

    public ResponseCombinedPanel(List<TransactionViewer> commonTabs, List<TransactionViewer> uniqueTabs, TransactionViewer defaultViewer) {
        super("Response", commonTabs, uniqueTabs, defaultViewer, true);
    }

    @Override
    protected final int getModel() {
        return 2;
    }
}
