/*
 * A scroll pane tied to its owning viewer that turns off Swing's optimized drawing under the
 * simple look and feel, so that overlapping children repaint correctly.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.utils.UIUtils;

import javax.swing.JScrollPane;

class AbstractScrollPaneTransactionViewerClosure extends JScrollPane {

    AbstractScrollPaneTransactionViewerClosure(final AbstractScrollPaneTransactionViewer owner) {
        this.owner = owner;
    }

    final AbstractScrollPaneTransactionViewer owner;

    @Override
    public boolean isOptimizedDrawingEnabled() {
        if (UIUtils.isSimpleLaf()) {
            return false;
        }
        return super.isOptimizedDrawingEnabled();
    };
}
