package com.xk72.charles.gui.lib.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * TreeModelListener with an additional childInserted() event
 */
public interface ChildInsertListener extends TreeModelListener {

    /**
     * Called after a child is inserted into the tree model
     *
     * @param e tree model event
     */
    void childInserted(TreeModelEvent e);


}
