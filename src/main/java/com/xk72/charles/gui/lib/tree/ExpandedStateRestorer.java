/*
 * Listens to a tree model and, when nodes are inserted or a structure changes, re-fires the tree's
 * expansion event for each affected child that the tree reports as expanded. This makes expansion
 * listeners run again for those paths. Changes and removals are ignored.
 */
package com.xk72.charles.gui.lib.tree;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * This class restores the expanded state of a tree on insertion / modification of children below an expanded path
 */
public final class ExpandedStateRestorer implements TreeModelListener {

    private final JTree tree;

    public ExpandedStateRestorer(JTree tree) {
        this.tree = tree;
    }

    public final void treeNodesChanged(TreeModelEvent event) {
    }

    public final void treeNodesInserted(TreeModelEvent event) {
        expandChildren(event);
    }

    public final void treeNodesRemoved(TreeModelEvent event) {
    }

    public final void treeStructureChanged(TreeModelEvent event) {
        expandChildren(event);
    }

    private void expandChildren(TreeModelEvent event) {
        TreePath path = new TreePath(event.getPath());
        // An event that carries no children, as structure changes may send, falls back to checking
        // every current child of the event's node in the model.
        if (event.getChildren() != null) {
            for (Object child : event.getChildren()) {
                TreePath newPath = path.pathByAddingChild(child);
                if (tree.isExpanded(newPath))
                    tree.fireTreeExpanded(newPath);
            }
        }
        else {
            int count = tree.getModel().getChildCount(path.getLastPathComponent());
            for (int i = 0; i < count; i++) {
                TreePath newPath = path.pathByAddingChild(tree.getModel().getChild(path.getLastPathComponent(), i));
                if (tree.isExpanded(newPath))
                    tree.fireTreeExpanded(newPath);
            }
        }
    }
}
