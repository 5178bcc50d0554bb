/*
 * Turns a Swing action into a command sent to a navigator. When triggered, it fires a new
 * ActionEvent at the navigator carrying a command string chosen by the subclass. The stored nodes
 * are only checked for null here and are read back through the getters.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AbstractSwitchNavigatorAction extends AbstractAction {
    private final ModelNode[] nodes;
    private final NavigatorBase<?> navigator;

    public AbstractSwitchNavigatorAction(String name, ModelNode[] nodes, NavigatorBase<?> navigator) {
        super(name);
        this.nodes = nodes;
        this.navigator = navigator;
    }

    public AbstractSwitchNavigatorAction(String name, ModelNode node, NavigatorBase<?> navigator) {
        // A single node is wrapped in an array, so nodes is non-null even when node is null.
        this(name, new ModelNode[] {node}, navigator);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (nodes != null) {
            // The event's source is this action, so navigator listeners can reach getNodes through
            // it.
            navigator.fireActionPerformed(new ActionEvent(this, 0, actionCommand()));
        }
    }
    protected abstract String actionCommand();

    public ModelNode[] getNodes() {
        return nodes;
    }

    public NavigatorBase<?> getNavigator() {
        return navigator;
    }

}
