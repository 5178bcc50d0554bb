/*
 * Action, named by the caller, that selects in the frame's tabs the component of the controller's
 * second viewer.
 */
package com.xk72.charles.gui.transaction.diff;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TransactionDiffViewFrameClosure3 extends AbstractAction {

    final TransactionDiffViewFrame frame;

    TransactionDiffViewFrameClosure3(TransactionDiffViewFrame frame, String name) {
        super(name);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // That component must already be a tab in frame.tabs, or JTabbedPane throws
        // IllegalArgumentException.
        frame.tabs.setSelectedComponent(frame.controller.getSecondViewer().getComponent());
    }
}
