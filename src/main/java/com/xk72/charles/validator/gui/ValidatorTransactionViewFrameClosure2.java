/*
 * Action that switches the transaction view frame's tabs to the overview pane, reading frame.tabs
 * and frame.overviewPane each time it fires.
 */
package com.xk72.charles.validator.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ValidatorTransactionViewFrameClosure2 extends AbstractAction {
    final ValidatorTransactionViewFrame frame;

    ValidatorTransactionViewFrameClosure2(ValidatorTransactionViewFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.tabs.setSelectedComponent(frame.overviewPane.getComponent());
    }
}
