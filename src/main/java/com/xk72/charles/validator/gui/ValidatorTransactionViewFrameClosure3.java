/*
 * Action that selects the request tab of the transaction view frame, looking up the request tab's
 * component from transactionTabs each time it fires.
 */
package com.xk72.charles.validator.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ValidatorTransactionViewFrameClosure3 extends AbstractAction {
    final ValidatorTransactionViewFrame frame;

    ValidatorTransactionViewFrameClosure3(ValidatorTransactionViewFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.tabs.setSelectedComponent(frame.transactionTabs.getRequestTab().getComponent());
    }
}
