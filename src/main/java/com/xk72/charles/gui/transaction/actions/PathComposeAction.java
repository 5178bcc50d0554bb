/*
 * Opens a compose request for a path's URL with method GET and no body. It borrows the protocol
 * version from the newest transaction found under the path.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.session.actions.AbstractComposeAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.List;
import java.util.ListIterator;

public class PathComposeAction extends AbstractComposeAction {

    private Path path;

    public PathComposeAction(Path path) {
        super("Compose", findSession(path));
        this.path = path;
    }

    /**
     * The node must have a Session ancestor; the walk stops only when it reaches one.
     */
    private static Session findSession(ModelNode node) {
        while (!(node instanceof Session)) {
            node = node.getParent();
        }
        return (Session) node;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Transaction transaction = findTransaction(path);
            // Without a transaction the version passed is null, and a malformed URL ends the
            // action silently.
            compose(path.toURL(), "GET", null, transaction == null ? null : transaction.getProtocolVersion());
        } catch (MalformedURLException ignored) {
        }
    }

    /**
     * Searches newest-first: direct Transaction children from the end of the list, then, only if
     * there are none, each child Path recursively, again from the end. Example: children [T1, P1,
     * T2] give T2; [P1 holding T3, P2 holding T4] give T4.
     */
    private Transaction findTransaction(Path path) {
        final List<ModelNode> children = path.getChildren();
        for (final ListIterator li = children.listIterator(children.size()); li.hasPrevious();) {
            final ModelNode child = (ModelNode) li.previous();
            if (child instanceof Transaction) {
                return (Transaction) child;
            }
        }

        for (final ListIterator li = children.listIterator(children.size()); li.hasPrevious();) {
            final ModelNode child = (ModelNode) li.previous();
            if (child instanceof Path) {
                final Transaction requestHeader = findTransaction((Path) child);
                if (requestHeader != null) {
                    return requestHeader;
                }
            }
        }

        return null;
    }

}
