/*
 * Auto-expands single-child chains: expanding a node with exactly one child expands that child,
 * which raises a new expansion event and repeats down the chain.
 */
package com.xk72.charles.gui.lib.tree;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class expands a node automatically when there is only one child
 */
public final class TreeExpansionHandler implements TreeExpansionListener {

    public final void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        Object node = path.getLastPathComponent();

        // The cast requires the handler to be registered on a JTree, which is the event source.
        JTree tree = (JTree) event.getSource();
        TreeModel model = tree.getModel();

        int childCount = model.getChildCount(node);
        if (childCount == 1) {
            tree.expandPath(path.pathByAddingChild(model.getChild(node, 0)));
        }

    }

    public final void treeCollapsed(TreeExpansionEvent event) {
    }


}
