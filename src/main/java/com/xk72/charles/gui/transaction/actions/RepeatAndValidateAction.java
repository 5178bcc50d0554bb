/*
 * Swing action that passes the selected model nodes to a ValidatorSessionLauncher, turns on its
 * repeat mode and then starts validation. The single-node constructor wraps its node in a
 * one-element array.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.gui.ValidatorSessionLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAndValidateAction extends AbstractAction {
    
    private final ModelNode[] nodes;
    
    public RepeatAndValidateAction(ModelNode[] nodes) {
        super("Repeat & Validate");
        this.nodes = nodes;
    }
    
    public RepeatAndValidateAction(ModelNode node) {
        this(new ModelNode[] { node });
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A null array makes the action do nothing. An array that holds null elements is still
        // passed to the launcher.
        if (nodes != null) {
            ValidatorSessionLauncher launcher = new ValidatorSessionLauncher(nodes);
            launcher.enableRepeat();
            launcher.validate();
        }
    }
    
}
