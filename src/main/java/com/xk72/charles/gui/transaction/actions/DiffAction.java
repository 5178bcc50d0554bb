/*
 * Opens a comparison view of the given nodes inside the session window that holds them.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.diff.TransactionDiffViewFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAction extends AbstractAction {

    private final @NonNull ModelNode @NonNull [] nodes;

    public DiffAction(final @NonNull ModelNode @NonNull[] nodes) {
        super("Compare");
        this.nodes = nodes;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final CharlesFrame frame = CharlesFrame.getInstance();
        // At least one node is needed. Only the first node's Session ancestor picks the window,
        // and all nodes go to the diff view.
        ModelNode node = nodes[0];
        while (node != null && !(node instanceof Session)) {
            node = node.getParent();
        }

        final SessionFrame sessionFrame = frame.findSessionFrame((Session) node);
        // If no open session frame is found, the action does nothing.
        if (sessionFrame != null) {
            final TransactionDiffViewFrame diffFrame = new TransactionDiffViewFrame(sessionFrame);
            diffFrame.setNodes(nodes);
            sessionFrame.setCurrentViewPanel(diffFrame);
        }
    }

}
