/*
 * Navigator-switch action labelled Show in Structure. Its only own behaviour is to give
 * AbstractSwitchNavigatorAction the action command Structure, along with the node or nodes and the
 * navigator it receives.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

public class SwitchStructureNavigatorAction extends AbstractSwitchNavigatorAction {
    
    public SwitchStructureNavigatorAction(ModelNode node, NavigatorBase<?> navigatorBase) {
        super("Show in Structure", node, navigatorBase);
    }
    
    public SwitchStructureNavigatorAction(ModelNode[] nodes, NavigatorBase<?> navigatorBase) {
        super("Show in Structure", nodes, navigatorBase);
    }
    
    @Override
    protected String actionCommand() {
        return "Structure";
    }
    
}
