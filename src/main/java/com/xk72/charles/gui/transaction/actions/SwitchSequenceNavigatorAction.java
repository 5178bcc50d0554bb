/*
 * Navigator-switch action labelled Show in Sequence. Its only own behaviour is to give
 * AbstractSwitchNavigatorAction the action command Sequence, along with the node or nodes and the
 * navigator it receives.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

public class SwitchSequenceNavigatorAction extends AbstractSwitchNavigatorAction {
    
    public SwitchSequenceNavigatorAction(ModelNode node, NavigatorBase<?> navigatorBase) {
        super("Show in Sequence", node, navigatorBase);
    }
    
    public SwitchSequenceNavigatorAction(ModelNode[] nodes, NavigatorBase<?> navigatorBase) {
        super("Show in Sequence", nodes, navigatorBase);
    }
    
    @Override
    protected String actionCommand() {
        return "Sequence";
    }
    
}
