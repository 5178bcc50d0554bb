/*
 * Transaction frame whose general panel is a ValidatorSummary, used by the session frame to
 * summarise several selected nodes.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.nodelist.NodeSelector;
import com.xk72.charles.gui.transaction.frames.TransactionFrame;
import com.xk72.charles.gui.transaction.general.GeneralPanel;

public class ValidatorTextViewer extends TransactionFrame {
    public ValidatorTextViewer(NodeSelector selector) {
        super(selector);
    }

    @Override
    protected final GeneralPanel createGeneralPanel() {
        return new ValidatorSummary();
    }
}
