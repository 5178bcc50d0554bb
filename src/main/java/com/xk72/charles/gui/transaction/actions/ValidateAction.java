/*
 * Action that passes the selected model nodes to a ValidatorSessionLauncher and starts validation
 * without turning on repeat mode. The single-node constructor wraps its node in a one-element
 * array, and a null array does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.gui.ValidatorSessionLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ValidateAction extends AbstractAction {
    
    private final ModelNode[] nodes;
    
    public ValidateAction(ModelNode[] nodes) {
        super("Validate");
        this.nodes = nodes;
    }
    
    public ValidateAction(ModelNode node) {
        this(new ModelNode[] { node });
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (nodes != null) {
            ValidatorSessionLauncher launcher = new ValidatorSessionLauncher(nodes);
            launcher.validate();
        }
    }
    
}
