/*
 * Forwards every model event of a HighlightTree to highlightPath, using the parent path the event
 * reports. childInserted instead highlights the path of the first inserted child.
 */
package com.xk72.charles.gui.lib.tree;

import javax.swing.event.TreeModelEvent;

final class TreeModelRefresher implements ChildInsertListener {

    private HighlightTree tree;

    TreeModelRefresher(HighlightTree tree) {
        this.tree = tree;
    }

    public final void treeStructureChanged(TreeModelEvent e) {
        tree.highlightPath(e.getTreePath());
    }

    public final void treeNodesRemoved(TreeModelEvent e) {
        tree.highlightPath(e.getTreePath());
    }

    public final void treeNodesInserted(TreeModelEvent e) {
        tree.highlightPath(e.getTreePath());
    }

    public final void treeNodesChanged(TreeModelEvent e) {
        tree.highlightPath(e.getTreePath());
    }


    public final void childInserted(TreeModelEvent e) {
        // The event must carry at least one child for this index to succeed.
        tree.highlightPath(e.getTreePath().pathByAddingChild(e.getChildren()[0]));
    }
}
