/*
 * Scrolls the viewer's HTML panel to its bottom by asking it to show a zero-size rectangle at the
 * largest possible y.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.awt.Rectangle;

final class ScrollToBottomTask implements Runnable {
    private WebSocketTransactionViewer viewer;

    ScrollToBottomTask(WebSocketTransactionViewer viewer1) {
        viewer = viewer1;
    }

    @Override
    public final void run() {
        viewer.htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
