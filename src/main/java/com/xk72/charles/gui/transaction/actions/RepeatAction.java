/*
 * Repeats the given nodes once through a new TransactionRunner; a null array does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.http2.TransactionRunner;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAction extends AbstractAction {

    private final ModelNode[] nodes;

    public RepeatAction(ModelNode[] nodes) {
        super("Repeat");
        this.nodes = nodes;
    }

    public RepeatAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (nodes != null) {
            // Each click builds its own runner, and no iteration or delay settings are applied
            // before runAll.
            new TransactionRunner(nodes).runAll();
        }
    }
}
